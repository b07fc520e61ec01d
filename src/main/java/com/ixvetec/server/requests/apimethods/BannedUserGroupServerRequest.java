/*
 * Fetches the banned user groups with a GET to "usergroup.fetchBannedUsergroups" that carries no
 * parameters, and turns the reply into a list of UserGroup beans. The reply is read as one object
 * in which each key maps to one group. The "errors" and "debug" keys are skipped.
 */
package com.ixvetec.server.requests.apimethods;

import com.ixvetec.client.httprequest.IHTTPRequest;
import com.ixvetec.model.beans.UserGroup;
import com.ixvetec.server.requests.ServerRequest;
import com.ixvetec.server.requests.ServerRequestParams;
import com.ixvetec.server.requests.ServerRequestResponse;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Returns a list of banned user group
 */
public class BannedUserGroupServerRequest extends ServerRequest<List<UserGroup>> {

    public static final String API_METHOD = "usergroup.fetchBannedUsergroups";

    public static final String USERGROUP_ID = "usergroupid";
    public static final String TITLE = "title";

    public BannedUserGroupServerRequest() {
        super(API_METHOD, HTTPMethod.GET);
        API_V = String.valueOf(533);
    }

    @Override
    protected boolean isSuccessErrorCode(String errorCode) {
        return false;
    }

    @Override
    protected ServerRequestResponse<List<UserGroup>> parseOutput(JSONObject responseMap,
                                                                 IHTTPRequest httpRequest) throws JSONException {
        // For {"7":{"usergroupid":7,"title":"Spam"},"debug":{}} the loop skips debug and yields
        // one UserGroup(7, "Spam"). The list order follows JSONObject key iteration, which need
        // not match the server's order.
        Iterator<String> keys = responseMap.keys();
        List<UserGroup> bannedUserGroupList = new ArrayList<>();
        while (keys.hasNext()) {
            String key = keys.next();
            // The match ignores case, so keys such as "Errors" or "DEBUG" are skipped as well.
            if (key.equalsIgnoreCase("errors") || key.equalsIgnoreCase("debug")) {
                continue;
            }
            JSONObject userGroupJsonData = responseMap.optJSONObject(key);
            // optInt and optString give 0 and "" when a group lacks usergroupid or title, so such
            // a group is still added with those defaults.
            int userGroupId = userGroupJsonData.optInt(USERGROUP_ID);
            String userGroupName = userGroupJsonData.optString(TITLE);
            bannedUserGroupList.add(new UserGroup(userGroupId, userGroupName));
        }
        return new ServerRequestResponse<List<UserGroup>>(bannedUserGroupList, null);
    }

    public static ServerRequestParams createRequestParam() {
        // All three slots are null because this request sends no parameters.
        ServerRequestParams serverRequestParams = new ServerRequestParams(null, null, null);
        return serverRequestParams;
    }
}
