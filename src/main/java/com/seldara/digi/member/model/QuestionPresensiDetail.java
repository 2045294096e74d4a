/*
 * Read-only answer option of a QuestionPresensi: an id plus a label, with the label's own type and
 * description strings.
 */
package com.seldara.digi.member.model;

public class QuestionPresensiDetail {
    private String id;
    private String label;
    private String label_type;
    private String label_desc;

    public String getId() {
        return id;
    }

    public String getLabel() {
        return label;
    }

    public String getLabel_type() {
        return label_type;
    }

    public String getLabel_desc() {
        return label_desc;
    }
}
