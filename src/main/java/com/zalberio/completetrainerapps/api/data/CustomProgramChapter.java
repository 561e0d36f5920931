/*
 * A chapter keeps a uid, a name and an ordered list of drills. Both lookups go through getDrills,
 * which replaces a null list, and they match drills by uid.
 */
package com.zalberio.completetrainerapps.api.data;

import java.util.ArrayList;
import java.util.List;

/**
 * A named chapter of a custom program, holding its drills in order.
 */
public class CustomProgramChapter {
    public static final int NAME_MINIMUM_LENGTH = 1;
    public static final int NAME_MAXIMUM_LENGTH = 40;

    public String uid;
    public String name = "";
    public List<CustomProgramDrill> drills = new ArrayList<>();

    public String getUID() {
        return uid;
    }

    public void setUID(String uid) {
        this.uid = uid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * A null list, as deserialization may leave, becomes a new empty ArrayList. The cast holds
     * while drills is an ArrayList, as both the initializer and this branch give.
     */
    public ArrayList<CustomProgramDrill> getDrills() {
        if (drills == null) {
            drills = new ArrayList<>();
        }
        return (ArrayList<CustomProgramDrill>) drills;
    }

    public CustomProgramDrill getDrill(String drillUid) {
        for (CustomProgramDrill drill : getDrills()) {
            // Drills with a null uid never match, so a null drillUid finds nothing. With duplicate
            // uids the first wins.
            if (drill.getUID() != null && drill.getUID().equals(drillUid)) {
                return drill;
            }
        }
        return null;
    }

    /**
     * The drill's position counted from 1, or 0 when the chapter does not hold it.
     */
    public int getDrillNumber(String drillUid) {
        ArrayList<CustomProgramDrill> list = getDrills();
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).getUID() != null && list.get(i).getUID().equals(drillUid)) {
                // Index 2, the third drill, gives 3.
                return i + 1;
            }
        }
        return 0;
    }
}
