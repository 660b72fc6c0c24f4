/*
 * Builds a behavioral event record on a background task, stores it locally and posts it as JSON.
 * Callers set the name and detail through the chained setters, then call buildJson or run. The
 * task fills a Payload with the event fields plus device and app data from Util, pushes it into
 * storage, and sends the JSON to the endpoint configured under "behavioralEndpoint".
 */
package com.sollabex.sdk.Behavioral;

import android.content.Context;
import android.os.AsyncTask;

import com.sollabex.sdk.LogManager;
import com.sollabex.sdk.Storage;
import com.sollabex.sdk.TwineMessage;
import com.sollabex.sdk.Util;

import java.util.Date;

public class EventMessage extends TwineMessage {

    public static boolean VERBOSE = LogManager.LOGLEVEL > 1;

    private String eventName = "";
    private String eventDetail = "";

    public EventMessage(Context context) {
       super(context);
    }

    public EventMessage(Context context, Integer repeatTime) {
       super(context, repeatTime);
    }

    /**
     * Returns this so calls can be chained, e.g. new
     * EventMessage(ctx).setName("x").setDetail("y").buildJson().
     */
    public EventMessage setName(String eventName) {
        this.eventName = eventName;
        return this;
    }

    public EventMessage setDetail(String eventDetail) {
        this.eventDetail = eventDetail;
        return this;
    }

    // build, store and send json
    public void buildJson() {

        // The runnable reads eventName and eventDetail when it runs, not when buildJson is called,
        // so setter calls made after buildJson can still change what is sent.
        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                Storage<Payload> storage = new Storage<Payload>(100, "twine.event");
                Util util = new Util();

                Util.sendSettingsMessage(context);

                Payload p = new Payload();

                p.adId = Util.getAdId(context);
                // Epoch milliseconds, kept as a decimal string.
                p.timePoint = String.valueOf(new Date().getTime());
                p.eventName = eventName;
                p.eventDetail = eventDetail;
                p.appName = Util.getApplicationName(context);
                p.test = Util.isTest(context);
                p.version = Util.getVersion();

                // The payload is stored before the post is attempted.
                storage.push(p, context);
                
                // convert to Json string and post to Endpoint
                String json = new JsonConstruction().buildJson(p);

                util.postJson("behavioralEndpoint", json, context);

            }
        });

    }

    public void run() {
        buildJson();
    }
}
