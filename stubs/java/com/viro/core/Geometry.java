// Stand-in for ViroCore's geometry (part of an AR renderer, not rebuilt).
package com.viro.core;

import java.util.ArrayList;
import java.util.List;

public class Geometry {
    private List<Material> mMaterials = new ArrayList<Material>();

    public void setMaterials(List<Material> materials) {
        mMaterials = new ArrayList<Material>(materials);
    }

    public List<Material> getMaterials() {
        return mMaterials;
    }
}
