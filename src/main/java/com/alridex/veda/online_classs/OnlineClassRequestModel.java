/*
 * A plain holder that Gson fills by field name from each entry of the server's class list; it has
 * no setters.
 */
package com.alridex.veda.online_classs;

/**
 * One online class as the school server lists it. type "1" is Zoom and "2" is Teams.
 */
public class OnlineClassRequestModel {
    /**
     * Every field is a string and must match its JSON key exactly; a key absent from the answer
     * leaves its getter returning null.
     */
    private String meeting_id, meeting_password, meeting_url, subject_name, group_name, is_group_wise, type, started_date;

    public String getMeeting_id() {
        return meeting_id;
    }

    public String getMeeting_password() {
        return meeting_password;
    }

    public String getMeeting_url() {
        return meeting_url;
    }

    public String getSubject_name() {
        return subject_name;
    }

    public String getGroup_name() {
        return group_name;
    }

    public String getIs_group_wise() {
        return is_group_wise;
    }

    public String getType() {
        return type;
    }

    public String getStarted_date() {
        return started_date;
    }
}
