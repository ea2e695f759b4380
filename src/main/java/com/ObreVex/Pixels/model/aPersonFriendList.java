/*
 * Holds a list of friend ids as Long values, along with a flag that defaults to true.
 */
package com.ObreVex.Pixels.model;

import java.util.ArrayList;
import java.util.List;

public class aPersonFriendList{

    public boolean isFB = true;
    public List<Long> listofFriends = new ArrayList<Long>();

    /**
     * The initial empty list is replaced by the argument, so passing null leaves the list null.
     */
    public aPersonFriendList(boolean tmpFB, List<Long> listofFriends){
        this.isFB = tmpFB;
        this.listofFriends = listofFriends;
    }
}
