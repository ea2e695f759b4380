/*
 * Runs paged image searches against a remote service and keeps a fixed grid of image slots in step
 * with the results. The query fields live in one SearchData object. Setters change it, and then
 * getTargetPageContent builds a URL from it and queues a Volley GET that carries a bearer token. A
 * new search only appends placeholder stubs sized from the reported total, while a later page load
 * overwrites the 16 slots of its page with parsed images. Two sets of page numbers stop a page
 * from being requested again while it is in flight or after it has loaded, and results are
 * announced through BaseActivity's current callback.
 */
package com.ObreVex.Pixels.Controller;

import com.ObreVex.Pixels.APIUrls.URLHelper;
import com.ObreVex.Pixels.BaseActivity;
import com.ObreVex.Pixels.model.SearchData;
import com.ObreVex.Pixels.model.SearchResult;
import com.ObreVex.Pixels.model.aGridImage;
import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class SearchDataController extends BaseController {

	
	/**
	 * Query parameters read by buildSearchUrl; resetSearchData puts them back to defaults, and any
	 * field left null is omitted from the URL.
	 */
	private SearchData currentData;
	/**
	 * One slot per image at 16 per page, so page p owns indices (p-1)*16 to (p-1)*16+15; stubs
	 * hold each place until its page loads, and every write here also goes to BaseActivity.imgALL
	 * at the same index.
	 */
	private ArrayList<aGridImage> imgALL;
	/**
	 * Pages with a load-more request in flight; getTargetPageContent skips any page found here.
	 */
	private HashSet<Integer> loadingPage;
	/**
	 * Pages whose load-more response arrived; getTargetPageContent also skips these, until
	 * removeFromPages forgets them.
	 */
	private HashSet<Integer> completedPage;
	private VolleyController volleyControl = new VolleyController();
	/**
	 * Starts from default query values, then creates the largest allowed grid of 4992 stubs before
	 * any total is known.
	 */
	public SearchDataController(){
		resetSearchData();
		initializeImageALL(4992);
	}
	
	/**
	 * Both image lists are replaced with empty ones, so slots exist again only after
	 * initializeImageALL runs.
	 */
	public void resetSearchData(){
		BaseActivity.imgALL = new ArrayList<aGridImage>();
		imgALL = new ArrayList<aGridImage>();
		
		loadingPage = new HashSet<Integer>();
		completedPage = new HashSet<Integer>();
		
		currentData = new SearchData();

		currentData.page = 1;

		currentData.searchQry 	= null;
		currentData.sort 		= "featured";
		currentData.medium 		= "all";
		currentData.collection	= "all";
		currentData.producttype	= "all";
		
		currentData.tagtype		= null;
		currentData.tagstr		= null;
		
		currentData.membertype 	= "all";
        currentData.memeberid	= "all";
	}

    public void setSearchDataQuery(String Qry){
        currentData.searchQry = Qry;
    }
	
    public void setSearchDataMemberId(String id){
        currentData.memeberid = id;
    }
    
    public void setSearchDataMemType(String type){
        currentData.membertype = type;
    }
    
    public void setSearchDataTagString(String tagstr){
        currentData.tagstr = tagstr;
    }
    
    public void setSearchDataTagType(String type){
        currentData.tagtype = type;
    }
    
    public void setSearchDataProduct(String producttype) {
		currentData.producttype = producttype;
	}
    
    public void setSearchDataSort(String sortby) {
		currentData.sort = sortby;
	}

	public void setSearchDataMedium(String medium) {
		currentData.medium = medium;
	}

	public void setSearchDataCollection(String collection) {
		currentData.collection = collection;
	}
	
	/**
	 * Returns the live object, so a caller's changes affect the next URL built from it.
	 */
	public SearchData getSearchData(){
		if(currentData == null){
			currentData = new SearchData();
		}
		return currentData;
	}
	
	public ArrayList<aGridImage> getDownloadedImages(){
		if(imgALL == null){
			imgALL = new ArrayList<aGridImage>();
		}
		return imgALL;
	}
	
	
	/**
	 * A missing set is created and the page counts as not loading, which keeps later add calls
	 * from hitting null.
	 */
	private boolean isPageLoading(int n){
		if(loadingPage != null)
		{
			return loadingPage.contains(n);
		}else{
			loadingPage = new HashSet<Integer>();
			return false;
		}
	}
	private boolean isPageComplete(int n){
		if(completedPage != null)
		{
			return completedPage.contains(n);
		}else{
			completedPage = new HashSet<Integer>();
			return false;
		}
	}
	
	private void addToLoadingPage(int n){
		if(loadingPage == null){
			loadingPage = new HashSet<Integer>();
		}
		loadingPage.add(n);
	}
	private void addToCompletePage(int n){
		if(completedPage == null){
			completedPage = new HashSet<Integer>();
		}
		completedPage.add(n);
	}
	/**
	 * Clearing both marks after a failure lets getTargetPageContent request the page again.
	 */
	private void removeFromPages(int n){
		if(loadingPage != null){
			loadingPage.remove(n);
		}
		if(completedPage != null){
			completedPage.remove(n);
		}
	}
	
	
	//##################################
	//### Function related to /Media ###
	//##################################
	public boolean initializeImageALL(int totalImages){
		// Stubs are appended to both lists without clearing them, and zero or negative totals add
		// nothing; for example index 17 gets page 17/16+1 = 2, and the result is true in every
		// case.
		if(totalImages>0){
			if(totalImages > 4992){
				totalImages = 4992;
			}
			for(int i=0; i< totalImages; ++i){
				aGridImage imgtemp = new aGridImage(true,  "0",  "", i/16+1,  "",  "",  "",  "",  "");
				imgALL.add(imgtemp);
                BaseActivity.imgALL.add(imgtemp);
			}
		}
		return true;
	}
	
	public aGridImage getDownloadedImagesAtIndex(int index){
		// A too-large index returns a fresh page-1 stub that is not stored, so callers get neither
		// null nor an exception.
		if(getDownloadedImages().size() > index){
			return getDownloadedImages().get(index);
		}else{
			return new aGridImage(true, "0", "", 1, "", "", "", "", "");
		}
	}
	
	/** 
	  * 
	  * Search or Get the target page from server.
	  * @param  searchdata - search query
	  * @param  pageNumber - starting from 1
	  * @param  dataListener - listener
	  * @param  isNewsearch - indicates if this is a new search(true) or load more(false) 
	  * @return n/a
	  */
	public void getTargetPageContent(SearchData s, int pageNumber, DataListener listener, boolean isNewsearch){
            // A page that is in flight or complete is ignored silently, with no callback.
            if(!isPageLoading(pageNumber) && !isPageComplete(pageNumber))
            {
                if(s == null || volleyControl == null){
                    return;
                }
                if(isPageComplete(pageNumber)){
                    return;
                }
                String URL = buildSearchUrl(s, pageNumber);
                String token = getAccessToken();
                
                if(URL != null && !isPageComplete(pageNumber))
                {
                    // Only load-more requests are marked as in flight, so repeated new-search
                    // calls for the same page each queue a request.
                    if(!isNewsearch){
                        addToLoadingPage(pageNumber);
                    }
                    // The tag "GetContent->" plus the page number labels the request in the queue.
                    volleyControl.addToRequestQueue( formatVolleyRequest(URL, pageNumber, token, listener, isNewsearch), TaskTagGenerator(pageNumber));
                }
            }
	}
	
	
	/** 
	  * formulate the final search url ready for volley
	  */
	private String buildSearchUrl(SearchData data, int pageNumber){
		// With defaults, page 2 gives
		// page=2&sortid=featured&mediumid=all&collectionid=all&producttype=all&memberidtype=all&memberid=all,
		// because the null tagtype and tag are skipped.
		List<NameValuePair> params = new ArrayList<NameValuePair>(1);
		params.add(new BasicNameValuePair("page", String.valueOf(pageNumber)));
		
		if(data.sort != null){
			params.add(new BasicNameValuePair("sortid", data.sort));
		}
		if(data.medium != null){
			params.add(new BasicNameValuePair("mediumid", data.medium));
		}
		if(data.collection != null){
			params.add(new BasicNameValuePair("collectionid", data.collection));
		}
		if(data.producttype != null){
			params.add(new BasicNameValuePair("producttype", data.producttype));
		}
		
		if(data.tagtype != null){
			params.add(new BasicNameValuePair("tagtype", data.tagtype));
		}
		if(data.searchQry != null){
			params.add(new BasicNameValuePair("tag", data.searchQry));
		}
		
		if(data.membertype != null){
			params.add(new BasicNameValuePair("memberidtype", data.membertype));
		}
		
        if(data.memeberid != null){
            params.add(new BasicNameValuePair("memberid", data.memeberid));
        }
		String paramString = URLEncodedUtils.format(params, "utf-8");

		// The encoded string is joined with "&", so it follows whatever query the base URL already
		// carries.
		return URLHelper.getPixelsSearchUrl() + "&" + paramString;
	}

	private JsonObjectRequest formatVolleyRequest(String Url, final int pageNumber, String token, final DataListener l, final boolean newsearch){
		
		// The token is copied to a final local so the anonymous request subclass can capture it
		// for getHeaders.
		final String tok = token;
		
		JsonObjectRequest request =  new JsonObjectRequest(Request.Method.GET, Url, null,
			    new Response.Listener<JSONObject>() {
			        @Override
			        public void onResponse(JSONObject response) {
			        	

				        // A load-more page is marked complete before parsing, and a failed parse
				        // below clears the mark so the page can be retried.
				        if(response != null){
				        	if(!newsearch)
				        		addToCompletePage(pageNumber);
				        	
				        	if(processReturnData(response, pageNumber, newsearch)){

		                        // Whichever callback BaseActivity holds when the response arrives
		                        // is notified, not the one current when the request was made.
		                        if(BaseActivity.getCurrentCallback() != null){
		                            BaseActivity.getCurrentCallback().onDataReceived(newsearch);
		                        }
		                        
		        			    

		        			}else{
		        				removeFromPages(pageNumber);

		                        if(BaseActivity.getCurrentCallback() != null){
		                            BaseActivity.getCurrentCallback().onError(newsearch, pageNumber);
		                        }
		        			}
				        	
				        }else{
				        	removeFromPages(pageNumber);

	                        if(BaseActivity.getCurrentCallback() != null){
	                            BaseActivity.getCurrentCallback().onError(newsearch, pageNumber);
	                        }
				        	
				        }
			        	 
			        }
			    }, new Response.ErrorListener() {
			        @Override
			        public void onErrorResponse(VolleyError error) {
			        	
			        	// Volley calls this after its retries run out or on an error status, and
			        	// the page is unmarked so it can be retried.
			        	removeFromPages(pageNumber);

	                    if(BaseActivity.getCurrentCallback() != null){
	                        BaseActivity.getCurrentCallback().onError(newsearch, pageNumber);
	                    }
			        }
			    }) 
			{ 
	        	@Override
	        	public Map<String, String> getHeaders() throws AuthFailureError { 
	            	Map<String, String> headers = new HashMap<String, String>();
	            	headers.put("Content-Type", "application/json");
	            	headers.put("Authorization", "Bearer "+tok);
	            	return headers;
	        	}
                @Override
                protected Map<String,String> getParams(){  
                    Map<String,String> params = new HashMap<String,String>();  
                    return params;  
                }  
	    	};
	    	
		    request.setShouldCache(true);
		    // The first attempt times out after 2500 ms, and there is one retry; with a backoff
		    // multiplier of 1, Volley grows the retry's timeout to 5000 ms.
		    request.setRetryPolicy(new DefaultRetryPolicy(2500, 1, 1f));
		    
		    return request; 
	}


	/** 
	  * Parses a search response into imgALL (or sizes it for a new search).
	  * @return false if the response is unsuccessful or cannot be parsed
	  */
	private synchronized boolean processReturnData(JSONObject jsobj, int pageNumber, boolean newsearch){

		if(jsobj != null){
			
			SearchResult search_result;
			try {
				search_result = new SearchResult();
				 // The result counts as success only if "result" ends with "success"; a missing
				 // "result" key throws and yields false.
				 search_result.result_success =
						 jsobj.getString("result").endsWith("success");
				 // An unsuccessful result ends in false whether or not it has an errormessage; the
				 // message is kept only in this local object.
				 if(!search_result.result_success){
    				 if(jsobj.has("errormessage")){
    					 search_result.errMsg = jsobj.getString("errormessage");
    				 }else{
    					 return false;
    				 }
				 }else{
		        	
		        	 search_result.pageNumber = pageNumber;  
		        	 
		        	 if(jsobj.has("numimagestotal")){
		        		 search_result.totalImages = jsobj.getInt("numimagestotal");
		        	 }else{
		        		 search_result.totalImages = 0;
		        	 }
		        	 if(jsobj.has("numimagesthispage")){
		        		 search_result.numimagesOnPage = jsobj.getInt("numimagesthispage");
		        	 }else{
		        		 search_result.numimagesOnPage  = 0;
		        	 } 
		        	 
		             
		        	 try{
		        		 // For a new search no images are read; stubs for numimagestotal, capped
		        		 // at 4992, are appended, and true is returned even when the total is 0.
		        		 if(newsearch){
	                         return initializeImageALL(search_result.totalImages);
		        		 }else{
	    	        		 JSONArray arr = jsobj.getJSONArray("images");
	    		        	 search_result.result_img = arr.toString();
	    		        	 
	    		        	 //---- begin to assign value ----//  
	    		        	 JSONObject igJSObj = null;
	    		        	 // Page 3 starts at (3-1)*16 = 32, so its entries fill indices 32 to
	    		        	 // 47.
	    		        	 int index = (pageNumber-1)*16;
	    		        	 for(int i=0; i<arr.length(); ++i){
	    		        		 // A non-object entry is skipped and leaves its slot unchanged,
	    		        		 // while later entries still land at index + i.
	    		        		 try{
	    		        			 igJSObj = arr.getJSONObject(i);
	    		        		 }catch(Exception e){
	                                 continue;
	                             }
	    			        	 // Entries beyond the current slot count are dropped rather than
	    			        	 // growing the list.
	    			        	 if(imgALL != null && imgALL.size() > index + i){
	    			        		 
	    			        		 aGridImage atemp = new aGridImage(true, "0", "", (index+i)/16 + 1, "", "", "", "", "");
	    	
	    			        		 atemp.imageURL = igJSObj.optString("imagesquareurl", "");
	    			        		 atemp.imageURLLowRES = igJSObj.optString("imagesmallurl", "");
	    			        		 atemp.imageURLHighRES = igJSObj.optString("imagemediumurl", "");
	    			        		 atemp.imageID 	= igJSObj.optString("imageid","");
	    			        		 
	    			        		 // optString with no default gives an empty string for a
	    			        		 // missing key.
	    			        		 atemp.artworkName = igJSObj.optString("artworkname");
	    			        		 atemp.artistName = igJSObj.optString("artistname");
	    			        		 atemp.headshotURL = igJSObj.optString("memberheadshoturl");
	    			        		 
	    			        		 atemp.numComments = igJSObj.optString("numcomments");
	    			        		 atemp.numLikes	= igJSObj.optString("numlikes");
	    			        		 atemp.numFavorites= igJSObj.optString("numfavorites");
	    			        		 
	    			        		 // Clearing isStub marks the slot as loaded, unlike the
	    			        		 // placeholder it replaces.
	    			        		 atemp.isStub   = false;
	    			        		 
	    			        		 
	    			        		 // Both lists get the same new object, so they stay aligned.
	    			        		 imgALL.set(index + i, atemp);

                                     BaseActivity.imgALL.set(index + i, atemp);
	    			        		 
	    			        	 }
	    		        	 }
		        		 }
		        		 return true;
		        	 }catch(Exception e){
		        		 return false;
		        	 }

				 }
				 
			} catch (Exception e) {
				return false;
	
			}
		}
		return false;
	}
	

	public void clearAllQueuedRequest(){
		if(volleyControl != null){
			// The filter accepts every request, so everything in the queue is cancelled, not just
			// one page's request.
			volleyControl.getRequestQueue().cancelAll(new RequestQueue.RequestFilter() {
	            
	            public boolean apply(Request<?> request) {
	                return true;
	            }
	        });
		}
	}
	
	
	private String TaskTagGenerator(int pagenumber){
		return "GetContent->"+pagenumber;
	}
	
	/**
	 * A user token is preferred, and the client token is used only when none is stored.
	 */
	private String getAccessToken(){
		
		String token = null;
		if(DataStore.hasUserToken()){
			token = DataStore.getUserToken();
		}else{
			token = DataStore.getClientToken();
		}
		return token;
	}
	
}
