/*
 * Serializable value object that describes one resource in a series, with a private field and a
 * plain getter and setter for each value. Nothing in the class validates, parses or converts its
 * values, so whatever is set is returned unchanged.
 */
package com.pelvador.classsdk.data.model;

import java.io.Serializable;

/**
 * Every field is an int or a String, so the whole object can go through Java serialization, for
 * example as an Intent extra.
 */
public class SeriesClassInfo implements Serializable {

    /**
     * Int fields read 0 until they are set, and String fields read null.
     */
    private int id;
    private int type;
    private String resource_id;
    private String resource_name;
    private int resource_type;
    private int resource_course_type;
    private String resource_description;
    /**
     * The duration and start time are kept as raw strings, and no method here parses them or
     * checks their format.
     */
    private String resource_duration;
    private int resource_sort;
    private String resource_introduction;
    private String record_id;
    private String resource_start_time;

    public int getId() {
        return id;
    }

    public String getRecord_id() {
        return record_id;
    }

    public int getResource_course_type() {
        return resource_course_type;
    }

    public String getResource_description() {
        return resource_description;
    }

    public String getResource_duration() {
        return resource_duration;
    }

    public String getResource_id() {
        return resource_id;
    }

    public String getResource_introduction() {
        return resource_introduction;
    }

    public String getResource_name() {
        return resource_name;
    }

    public int getResource_sort() {
        return resource_sort;
    }

    public String getResource_start_time() {
        return resource_start_time;
    }

    public int getResource_type() {
        return resource_type;
    }

    public int getType() {
        return type;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setRecord_id(String record_id) {
        this.record_id = record_id;
    }

    public void setResource_course_type(int resource_course_type) {
        this.resource_course_type = resource_course_type;
    }

    public void setResource_description(String resource_description) {
        this.resource_description = resource_description;
    }

    public void setResource_duration(String resource_duration) {
        this.resource_duration = resource_duration;
    }

    public void setResource_id(String resource_id) {
        this.resource_id = resource_id;
    }

    public void setResource_introduction(String resource_introduction) {
        this.resource_introduction = resource_introduction;
    }

    public void setResource_name(String resource_name) {
        this.resource_name = resource_name;
    }

    public void setResource_sort(int resource_sort) {
        this.resource_sort = resource_sort;
    }

    public void setResource_start_time(String resource_start_time) {
        this.resource_start_time = resource_start_time;
    }

    public void setResource_type(int resource_type) {
        this.resource_type = resource_type;
    }

    public void setType(int type) {
        this.type = type;
    }
}
