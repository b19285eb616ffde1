/*
 * Holds one fixed web service endpoint address and returns it unchanged on request.
 */
package com.brasazo.x.cashonpick.others;

public class GetUrl {

    private String url = "http://backend-host.example/Services/AdminService.asmx";

    public String getUrl() {
        return url;
    }
}
