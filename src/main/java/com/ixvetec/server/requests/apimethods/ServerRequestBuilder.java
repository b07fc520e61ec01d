/*
 * Creates each forum request object, fills in the parameters built by that class's static factory,
 * attaches the caller's listener and returns the request unsent. Every build method goes through
 * prepare, so both setters have run before a request leaves this class. The builder keeps no state
 * and each call yields a fresh request, so one builder instance can be shared. Sending the request
 * and delivering the parsed result to the listener happen outside this class.
 */
package com.ixvetec.server.requests.apimethods;

import com.ixvetec.model.beans.ActivityResponse;
import com.ixvetec.model.beans.AlbumResponse;
import com.ixvetec.model.beans.ApiForumResponse;
import com.ixvetec.model.beans.CalendarEventResponse;
import com.ixvetec.model.beans.CurrentUserInfo;
import com.ixvetec.model.beans.CustomProfileField;
import com.ixvetec.model.beans.MemberResponse;
import com.ixvetec.model.beans.Phrase;
import com.ixvetec.model.beans.RegisterAddMemberResponse;
import com.ixvetec.model.beans.RegisterResponse;
import com.ixvetec.model.beans.UserGroup;
import com.ixvetec.model.beans.ViewSubscriptionResponse;
import com.ixvetec.server.requests.IServerRequest.ServerRequestListener;
import com.ixvetec.server.requests.PaginableServerRequest;
import com.ixvetec.server.requests.PaginableServerResponse;
import com.ixvetec.server.requests.ServerRequest;
import com.ixvetec.server.requests.ServerRequestParams;

import java.util.ArrayList;
import java.util.List;

/**
 * Builds each forum request with its parameters and listener; the caller executes it.
 */
public class ServerRequestBuilder {

	/**
	 * R is the request's own class, not just ServerRequest<T>, so builders such as the calendar
	 * one get the concrete type back and can call its own setters. T ties the listener to the type
	 * that the request parses.
	 */
	private static <T, R extends ServerRequest<T>> R prepare(R request, ServerRequestParams params, ServerRequestListener<T> listener) {
		request.setServerRequestParams(params);
		request.setServerRequestListener(listener);
		return request;
	}

	public ServerRequest<CurrentUserInfo> buildFetchCurrentUserInfo(ServerRequestListener<CurrentUserInfo> listener) {
		return prepare(new FetchCurrentUserInfo(), FetchCurrentUserInfo.createRequestParams(), listener);
	}

	public ServerRequest<Phrase> buildGetPhraseServerRequest(String phraseId, ServerRequestListener<Phrase> listener) {
		return prepare(new PhraseServerRequest(), PhraseServerRequest.createRequestParams(phraseId), listener);
	}

	public ServerRequest<String> buildGetOptionFetchValue(ServerRequestListener<String> listener) {
		return prepare(new OptionFetchValueServerRequest(), OptionFetchValueServerRequest.createRequestParams(), listener);
	}

	public ServerRequest<Boolean> buildGuestUserprivacyServerRequest(boolean consent, ServerRequestListener<Boolean> listener) {
		return prepare(new GuestPrivacyConsentServerRequest(), GuestPrivacyConsentServerRequest.createRequestParams(consent), listener);
	}

	public ServerRequest<Boolean> buildLinkFacebookServerRequest(String fbUserId, String fbName, String signedRequest, ServerRequestListener<Boolean> listener) {
		return prepare(new LinkFacebookServerRequest(), LinkFacebookServerRequest.createRequestParams(fbUserId, fbName, signedRequest), listener);
	}

	public ServerRequest<Boolean> buildUnlinkFacebookServerRequest(ServerRequestListener<Boolean> listener) {
		return prepare(new UnlinkFacebookServerRequest(), UnlinkFacebookServerRequest.createRequestParams(), listener);
	}

	/**
	 * The settings fetch sends no parameters: its factory returns ServerRequestParams with all
	 * three parts null.
	 */
	public ServerRequest<RegisterResponse> buildRegisterServerRequest(ServerRequestListener<RegisterResponse> listener) {
		return prepare(new RegisterServerRequest(), RegisterServerRequest.createRequestParams(), listener);
	}

	/**
	 * Typed with RegisterResponse, the same result type as the settings fetch.
	 */
	public ServerRequest<RegisterResponse> buildRegisterCheckDateServerRequest(int month, int day, int year, ServerRequestListener<RegisterResponse> listener) {
		return prepare(new RegisterCheckDateServerRequest(), RegisterCheckDateServerRequest.createRequestParams(month, day, year), listener);
	}

	public ServerRequest<RegisterAddMemberResponse> buildRegisterAddMemberServerRequest(String username, String email, String password, int month, int day, int year,
			String parentEmail, String fbUserId, String fbUserName, String signedRequest, List<CustomProfileField> fields, boolean privacyConsent,
			ServerRequestListener<RegisterAddMemberResponse> listener) {
		// Every argument passes to the factory unchanged and in the same order. The builder checks
		// nothing, so null Facebook values or an empty field list reach the factory as given.
		return prepare(new RegisterAddMemberServerRequest(), RegisterAddMemberServerRequest.createRequestParams(username, email, password, month, day, year,
				parentEmail, fbUserId, fbUserName, signedRequest, fields, privacyConsent), listener);
	}

	/**
	 * Returns ActivityServerRequest rather than ServerRequest; prepare's R parameter allows this
	 * without a cast.
	 */
	public ActivityServerRequest buildGetNewTopActivityServerRequest(String sortBy, String areaType, ServerRequestListener<ActivityResponse> listener) {
		return prepare(new ActivityServerRequest(), ActivityServerRequest.createServerRequestParams(sortBy, areaType), listener);
	}

	public ViewSubscriptionServerRequest buildViewSubscriptionServerRequest(ServerRequestListener<ViewSubscriptionResponse> listener, String searchType) {
		return prepare(new ViewSubscriptionServerRequest(), ViewSubscriptionServerRequest.createRequestParams(searchType), listener);
	}

	public ServerRequest<ApiForumResponse> buildForumServerRequest(ServerRequestListener<ApiForumResponse> listener) {
		return prepare(new ForumServerRequest(), ForumServerRequest.createRequestParams(), listener);
	}

	public PaginableServerRequest<CalendarEventResponse> buildCalendarServerRequest(long start, long end, int maxEvents, int page,
			ServerRequestListener<PaginableServerResponse<CalendarEventResponse>> listener) {
		// The factory takes only the time range and the event limit. The page is set on the
		// request itself after prepare, so it is not part of the parameters object.
		CalendarServerRequest request = prepare(new CalendarServerRequest(), CalendarServerRequest.createRequestParams(start, end, maxEvents), listener);
		request.setPage(page);
		return request;
	}

	/**
	 * Unlike the calendar builder, this one sets no page.
	 */
	public PaginableServerRequest<AlbumResponse> buildAlbumServerRequest(int albumId, ServerRequestListener<PaginableServerResponse<AlbumResponse>> listener) {
		return prepare(new AlbumServerRequest(), AlbumServerRequest.createRequestParams(albumId), listener);
	}

	public MemberServerRequest buildMemberServerRequest(ServerRequestListener<PaginableServerResponse<MemberResponse>> listener, String userId, String vmid, String type) {
		// Returns the concrete MemberServerRequest. vmid may be null, as the shorter overload
		// passes it.
		return prepare(new MemberServerRequest(), MemberServerRequest.createRequestParams(userId, vmid, type), listener);
	}

	public MemberServerRequest buildMemberServerRequest(ServerRequestListener<PaginableServerResponse<MemberResponse>> listener, String userId, String type) {
		// Delegates with vmid null, so both overloads build through the same factory.
		return buildMemberServerRequest(listener, userId, null, type);
	}

	public ServerRequest<Boolean> buildEditPostCompleteServerRequest(String a, String postId, String b, String c, String message, String d,
			List<String> attachments, ServerRequestListener<Boolean> listener) {
		// a, b, c and d are passed through in this order, alongside postId, message and
		// attachments.
		return prepare(new EditPostServerRequest(), EditPostServerRequest.createRequestParams(a, postId, b, c, message, d, attachments), listener);
	}

	public ServerRequest<Integer> buildAddSubCommentServerRequest(String parentNodeId, String text, ServerRequestListener<Integer> listener) {
		return prepare(new AddSubCommentServerRequest(), AddSubCommentServerRequest.createRequestParams(parentNodeId, text), listener);
	}

	public ServerRequest<Boolean> buildCheckUserIsBannedServerRequest(String userId, ServerRequestListener<Boolean> listener) {
		return prepare(new CheckUserBannedServerRequest(), CheckUserBannedServerRequest.createRequestParams(userId), listener);
	}

	public ServerRequest<Boolean> buildCheckPermissionBanUser(String permissionGroup, ServerRequestListener<Boolean> listener) {
		return prepare(new CheckPermissionServerRequest(), CheckPermissionServerRequest.createRequestParams(permissionGroup), listener);
	}

	public ServerRequest<List<UserGroup>> buildFetchBannedUserGroup(ServerRequestListener<List<UserGroup>> listener) {
		return prepare(new BannedUserGroupServerRequest(), BannedUserGroupServerRequest.createRequestParam(), listener);
	}

	public ServerRequest<Boolean> buildBanUserServerRequest(String userId, String userGroupId, String reason, ServerRequestListener<Boolean> listener) {
		return prepare(new BanUserServerRequest(), BanUserServerRequest.createRequestParams(userId, userGroupId, reason), listener);
	}

	public ServerRequest<ArrayList<String>> buildFetchUsernames(String[] userIds, ServerRequestListener<ArrayList<String>> listener) {
		return prepare(new FetchUserNames(), FetchUserNames.createRequestParams(userIds), listener);
	}

	public ServerRequest<Integer> buildSaveUserServerRequest(ArrayList<String> ignoreListUsernames, ServerRequestListener<Integer> listener) {
		// SaveUserServerRequest joins the usernames with newlines into one ignorelist value, so an
		// empty list sends an empty string.
		return prepare(new SaveUserServerRequest(), SaveUserServerRequest.createRequestParams(ignoreListUsernames), listener);
	}

	public ServerRequest<Boolean> buildProfileDoAddListServerRequest(String userId, String listName, boolean flag, ServerRequestListener<Boolean> listener) {
		return prepare(new ProfileDoAddListServerRequest(), ProfileDoAddListServerRequest.createRequestParams(userId, listName, flag), listener);
	}
}
