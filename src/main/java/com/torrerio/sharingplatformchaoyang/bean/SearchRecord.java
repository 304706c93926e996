/*
 * A saved search keyword. Its id is null until the row is inserted, and then the DAO sets it to
 * the new row id.
 */
package com.torrerio.sharingplatformchaoyang.bean;

/**
 * A saved POI search keyword, stored in SEARCH_RECORD.
 */
public class SearchRecord {

    /**
     * A Long rather than a long, so that null can mark a record that has not been saved yet.
     */
    private Long id;
    private String record;

    public SearchRecord() {
    }

    public SearchRecord(Long id, String record) {
        this.id = id;
        this.record = record;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getRecord() {
        return record;
    }

    public void setRecord(String record) {
        this.record = record;
    }
}
