/*
 * Callback contract for Facebook outcomes: login success or failure, friend-list and own-profile
 * fetches, a completed post, and invite-dialog completion with its values or error.
 */
package com.ralrinor.personallistening.share;

import android.os.Bundle;

import com.facebook.FacebookException;
import com.facebook.Response;
import com.facebook.model.GraphUser;

import java.util.List;

public interface FbListner {

	void onFbLoginSuccess(Response response);

	void onFbLoginFailed(Response response);

	void onFbFetchFriendSuccess(List<GraphUser> friends, Response resp);

	void onFbMeFetchSuccess(GraphUser user, Response resp);

	void onFbPostSuccess(Response resp);

	void onFbInviteFriendSuccess(Bundle values,FacebookException error);

}
