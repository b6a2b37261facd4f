package com.garvevo.mobilesdk.vast.model.creatives.resources;

/**
 * The content of a non-linear overlay.
 */
public abstract class Resource {
}
