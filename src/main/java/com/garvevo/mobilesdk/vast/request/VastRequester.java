/*
 * Fetches a VAST document over HTTP GET, parses it, and follows Wrapper ads until it reaches a
 * non-wrapper ad. getVastResponse calls getVastResponseFromURI again with each wrapper's ad tag
 * URI, then copies the wrappers' errors, impressions, tracking events and clicks into the final
 * InLine. The returned response therefore carries the tracking of the whole chain. Any failure is
 * rethrown as a VastRequestException.
 */
package com.garvevo.mobilesdk.vast.request;

import com.garvevo.mobilesdk.adprovider.net.request.http.HttpRequester;
import com.garvevo.mobilesdk.adprovider.net.request.http.HttpRequesterException;
import com.garvevo.mobilesdk.log.GarvevoLogger;
import com.garvevo.mobilesdk.vast.model.Ad;
import com.garvevo.mobilesdk.vast.model.Impression;
import com.garvevo.mobilesdk.vast.model.InLine;
import com.garvevo.mobilesdk.vast.model.VastResponse;
import com.garvevo.mobilesdk.vast.model.Wrapper;
import com.garvevo.mobilesdk.vast.model.creatives.Linear;
import com.garvevo.mobilesdk.vast.model.creatives.TrackingEvent;
import com.garvevo.mobilesdk.vast.model.creatives.VideoClicks;
import com.garvevo.mobilesdk.vast.parsing.XMLSAXParserException;
import com.garvevo.mobilesdk.vast.parsing.unmarshaller.VastResponseUnmarshaller;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;

/**
 * Sends data requests to ad servers for ad data.
 */

public class VastRequester {
    private static final GarvevoLogger LOGGER = GarvevoLogger.getInstance(VastRequester.class);

    private HttpRequester httpRequester;

    // This is the maximum amount of times we are willing to redirect from one
    // ad to another.
    // This prevents infinite loops of ads redirecting to ads indefinitely.
    private final int MAX_REDIRECTS = 4;

    public VastRequester() {
        this.httpRequester = new HttpRequester();
    }

    public VastResponse getVastResponse(String vastAdTagUri) throws VastRequestException {
        try {
            long startDownload = System.currentTimeMillis();
            VastResponse vastResponse = getVastResponseFromURI(vastAdTagUri);
            List<Wrapper> wrappers = new ArrayList<Wrapper>();
            int redirects = 0;
            // This is a constant false, so the loop ends only through break or an exception.
            final boolean UNRAVELLED = false;

            while (!UNRAVELLED) {
                if (vastResponse.getAds().size() > 0) {
                    // Only the first ad of each document is examined.
                    Ad ad = vastResponse.getAds().get(0);
                    if (ad.isWrapper()) {
                        wrappers.add(ad.getWrapper());
                        redirects++;
                        // The counter rises once per wrapper: the 1st to 3rd wrappers are followed
                        // and a 4th throws, so at most four documents are fetched.
                        if (redirects == MAX_REDIRECTS) {
                            throw new VastRequestException("Too many VAST redirects (Wrapper ads).");
                        } else {
                            vastResponse = getVastResponseFromURI(ad.getWrapper().getVastAdTagURI());
                        }
                    } else {
                        break;
                    }
                } else {
                    throw new VastRequestException("The VAST document contains no ads.");
                }
            }

            // The merge below mutates this InLine inside the returned response, taking wrappers in
            // the order they were met, outermost first.
            InLine inline = vastResponse.getAds().get(0).getInLine();

            for (Wrapper wrapper : wrappers) {
                if (wrapper.getErrors().size() > 0) {
                    for (String error : wrapper.getErrors()) {
                        inline.getErrors().add(error);
                    }
                }

                for (Impression impression : wrapper.getImpressions()) {
                    inline.getImpressions().add(impression);
                }

                // Creatives are paired by index, and wrapper creatives beyond the InLine's count
                // are ignored. Both sides are cast to Linear, so a creative of another type at a
                // paired index throws ClassCastException, which surfaces as a
                // VastRequestException.
                for (int i = 0; i < wrapper.getCreatives().size(); i++) {
                    if (inline.getCreatives().size() > i) {
                        Linear inlineCreative = (Linear) inline.getCreatives().get(i);
                        Linear wrapperCreative = (Linear) wrapper.getCreatives().get(i);

                        for (TrackingEvent trackingEvent : wrapperCreative.getTrackingEvents()) {
                            inlineCreative.getTrackingEvents().add(trackingEvent);
                        }

                        VideoClicks videoClicks = wrapperCreative.getVideoClicks();
                        // A wrapper creative without VideoClicks adds no clicks; otherwise its
                        // click-throughs, click trackings and custom clicks are appended to the
                        // InLine creative's lists.
                        if (videoClicks != null) {
                            for (VideoClicks.VideoClick videoClick : videoClicks.getClickThroughs()) {
                                inlineCreative.getVideoClicks().getClickThroughs().add(videoClick);
                            }

                            for (VideoClicks.VideoClick videoClick : videoClicks.getClickTrackings()) {
                                inlineCreative.getVideoClicks().getClickTrackings().add(videoClick);
                            }

                            for (VideoClicks.VideoClick videoClick : videoClicks.getCustomClicks()) {
                                inlineCreative.getVideoClicks().getCustomClicks().add(videoClick);
                            }
                        }
                    }
                }

            }
            long downloadTime = System.currentTimeMillis() - startDownload;
            LOGGER.d("Received and parsed response in: " + downloadTime + "ms.");
            return vastResponse;
        } catch (Exception e) {
            // Every failure, including the VastRequestExceptions thrown above, becomes the cause
            // of a new VastRequestException.
            throw new VastRequestException(e);
        }
    }

    /**
     * One round trip: it performs the GET and unmarshals the response body stream, logging
     * download and parse times separately.
     */
    private VastResponse getVastResponseFromURI(String vastAdTagUri) throws HttpRequesterException,
            IllegalStateException, XMLSAXParserException, IOException {
        long start = System.currentTimeMillis();
        HttpResponse httpResponse = this.httpRequester.performHttpGet(vastAdTagUri, null);
        long downloadTime = System.currentTimeMillis() - start;
        LOGGER.d("Received response in: " + downloadTime + "ms.");

        start = System.currentTimeMillis();
        VastResponseUnmarshaller unmarshaller = new VastResponseUnmarshaller();
        VastResponse vastResponse = unmarshaller.unmarshall(httpResponse.getEntity().getContent());
        long parseTime = System.currentTimeMillis() - start;
        LOGGER.d("Parsed the response in: " + parseTime + "ms.");
        return vastResponse;
    }
}
