/*
 * initialize must run before getAllianceParser, since the lookup needs the stored context; each
 * parser call looks the file up by name again.
 */
package com.sydelix.alliance.utils;

import android.content.Context;
import android.content.res.XmlResourceParser;

/**
 * Gives the parser of res/xml/mobage_alliance.xml, which holds each channel's parameters.
 */
public class MobageResource {
    private static MobageResource instance;
    private Context mContext;

    private MobageResource() {
    }

    public static synchronized MobageResource getInstance() {
        if (instance == null) {
            instance = new MobageResource();
        }
        return instance;
    }

    public void initialize(Context context) {
        // The application context is kept rather than the one passed in, so the singleton holds no
        // activity alive.
        mContext = context.getApplicationContext();
    }

    public XmlResourceParser getAllianceParser() {
        // getIdentifier gives 0 when the file is absent, and getXml then throws
        // Resources.NotFoundException.
        int id = mContext.getResources().getIdentifier("mobage_alliance", "xml", mContext.getPackageName());
        return mContext.getResources().getXml(id);
    }
}
