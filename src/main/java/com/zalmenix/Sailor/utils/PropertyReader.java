/*
 * Reads settings once from the config.properties asset and shares them through one static
 * instance. The server.isProduction flag chooses between the production and staging server URLs
 * and between two topic prefixes.
 */
package com.zalmenix.Sailor.utils;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public class PropertyReader {

    private static PropertyReader instance;
    private Properties prop = new Properties();
    private Context context;
    private InputStream input = null;

    private PropertyReader(Context context) {
        this.context = context;
        // If the asset cannot be opened or read, the exception is only printed and prop stays
        // empty, so getServerURL returns null and getTopicPrefix returns the staging prefix.
        try {
            this.input = this.context.getAssets().open("config.properties");
            // load a properties file
            prop.load(input);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Only the context from the first call is used; later calls return the existing instance
     * whatever context they pass.
     */
    public static PropertyReader getInstance(Context context) {
        if (instance == null) {
            instance = new PropertyReader(context);
        }
        return instance;
    }

    private Boolean isProduction() {
        return Boolean.valueOf(prop.getProperty("server.isProduction"));
    }

    public String getServerURL() {
        String serverURI = prop.getProperty("staging.URL");
        if(isProduction()){
            serverURI = prop.getProperty("production.URL");
        }
        return serverURI;
    }

    public String getTopicPrefix() {
        String topicValue = "android_review_club_";
        if(isProduction()){
            topicValue = "android_club_";
        }
        return topicValue;
    }
}
