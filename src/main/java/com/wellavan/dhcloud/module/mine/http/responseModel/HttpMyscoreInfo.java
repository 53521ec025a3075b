/*
 * Response model carrying a redirect URI and a score, both as plain strings with no parsing or
 * checks.
 */
package com.wellavan.dhcloud.module.mine.http.responseModel;

import app.request.BaseResponse;

public class HttpMyscoreInfo extends BaseResponse
{
    private String redirectUri;
    /**
     * Held as a String, so callers must parse it themselves; a non-numeric value will not be
     * rejected here.
     */
    private String score;

    public String getRedirectUri()
    {
        return redirectUri;
    }

    public String getScore()
    {
        return score;
    }

    public void setRedirectUri(String redirectUri)
    {
        this.redirectUri = redirectUri;
    }

    public void setScore(String score)
    {
        this.score = score;
    }
}
