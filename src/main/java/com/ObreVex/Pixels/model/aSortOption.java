package com.ObreVex.Pixels.model;

/**
 * Class: aSortOption
 * Description: sort option information for the sort dialog.
 */
public class aSortOption {
    // fields
    public String sortName;
    public String sortID;

    /**
     * The id comes first here, though sortName is declared first.
     */
    public aSortOption(String sortID, String sortName) {
        this.sortID = sortID;
        this.sortName = sortName;
    }

}
