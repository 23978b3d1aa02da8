package com.valtetro.ydservice.http;

public class HttpMethods {
}
