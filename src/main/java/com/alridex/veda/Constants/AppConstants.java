package com.alridex.veda.Constants;

public class AppConstants {
    // The school's id on the school server.
    public static final String appId = "1";
    // The school server's base address, ending in "/". The system property "school.server" points
    // the app at another server, such as the stand-in on this machine.
    public static final String baseUrl = System.getProperty("school.server", "https://www.school-vendor.example/");
}
