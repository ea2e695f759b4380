/*
 * Serializable activity list entry pairing the acting member's type, id, name and image with an
 * action description and the image it targets.
 */
package com.ObreVex.Pixels.model;

import java.io.Serializable;

/**
 * Class: anActivityItem
 *
 * Description: A list item as it appears in the
 * activity fragment.
 */
public class anActivityItem implements Serializable {
    private static final long serialVersionUID = 1L;
    //members
    public boolean isValid;
    public String ActionDescription;
    public String SourceMemberType;
    public String SourceMemberID;
    public String SourceMemberName;
    public String SourceMemberIMG;
    /**
     * Serializing the item also serializes this image info and its comments.
     */
    public aTargetImageInfo targetInfo;

    public anActivityItem(boolean valid_, String actionDEScription, String sourcememtype, String sourcememid,
                        String sourcememname, String sourcememimg, aTargetImageInfo t_info) {

        // The validity flag is copied as given; nothing here derives it from the other fields.
        this.isValid = valid_;
        this.ActionDescription = actionDEScription;
        this.SourceMemberType = sourcememtype;
        this.SourceMemberID = sourcememid;
        this.SourceMemberName = sourcememname;
        this.SourceMemberIMG = sourcememimg;
        this.targetInfo = t_info;
    }

}
