/*
 * Loads the system build.prop file into a Properties object and answers lookups with a default.
 * Each getInstance reads the file anew, an unreadable file throws IOException, and the finally
 * block closes the stream even when loading fails.
 */
package com.cyleto.textfan.system;

import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Properties;

public class BuildProp {

    public static BuildProp getInstance()throws IOException{
        return new BuildProp();
    }

    private final Properties properties;

    private BuildProp()throws IOException{
        properties=new Properties();
        FileInputStream in = new FileInputStream(new File(Environment.getRootDirectory(), "build.prop"));
        try {
            properties.load(in);
        } finally {
            in.close();
        }
    }

    public String getProperty(String name, String defaultValue){

        return properties.getProperty(name, defaultValue);
    }
}
