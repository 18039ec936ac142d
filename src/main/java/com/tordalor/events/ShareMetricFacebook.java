/*
 * Asks for a metric to be shared on Facebook with text and a photo file. Note that the constructor
 * takes shareString before photoFile.
 */
package com.tordalor.events;

import com.tordalor.api.models.Metric;

import java.io.File;

public class ShareMetricFacebook {

    public Metric metric;
    public File photoFile;
    public String shareString;

    public ShareMetricFacebook(Metric metric, String shareString, File photoFile) {
        this.metric = metric;
        this.photoFile = photoFile;
        this.shareString = shareString;
    }

}
