package com.ixvetec.client.httprequest;

/**
 * The HTTP exchange a server response came from.
 */
public interface IHTTPRequest {
}
