/*
 * Declares one execute entry point, overloaded for each request kind: four MSP verbs and three NSL
 * verbs, with no NSL PUT. Each overload returns its request's type argument, so callers get a
 * typed result, and the compiler picks the overload from the request's static type.
 */
package com.jalsalix.oneplussdk.net;

import com.jalsalix.oneplussdk.net.spi.MspDeleteRequest;
import com.jalsalix.oneplussdk.net.spi.MspGetRequest;
import com.jalsalix.oneplussdk.net.spi.MspPostJsonRequest;
import com.jalsalix.oneplussdk.net.spi.MspPutJsonRequest;
import com.jalsalix.oneplussdk.net.spi.NslDeleteRequest;
import com.jalsalix.oneplussdk.net.spi.NslGetRequest;
import com.jalsalix.oneplussdk.net.spi.NslPostRequest;

public interface OnePlusClient {

    public <Response> Response execute(MspGetRequest<Response> r);

    public <Response> Response execute(MspPutJsonRequest<Response> r);

    public <Response> Response execute(MspPostJsonRequest<Response> r);

    public <Response> Response execute(MspDeleteRequest<Response> r);

    public <Response> Response execute(NslGetRequest<Response> r);

    public <Response> Response execute(NslPostRequest<Response> r);

    public <Response> Response execute(NslDeleteRequest<Response> r);
}
