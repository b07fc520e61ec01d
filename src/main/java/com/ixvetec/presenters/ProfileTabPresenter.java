/*
 * Controls the overflow menu on a profile screen. It decides whether the menu icon is visible,
 * builds the menu items on a tap, and runs the server calls behind those items: ban, friend
 * request, and ignore or unignore. When the configured API version is 500 or more, the constructor
 * starts several async requests: the admin permission check, the moderator permission check, the
 * ban group list, and the current user's ignore list. The screen supplies the rest of the state
 * through checkUserIsBanned, setIsCanBeFriend, updateUserName and updateUserId. Most success
 * callbacks call showOptionMenu, so visibility is worked out again from the shared flags as each
 * result arrives, in whatever order that happens.
 */
package com.ixvetec.presenters;

import android.view.View;

import com.ixvetec.R;
import com.ixvetec.activity.ProfileTab;
import com.ixvetec.error.AppError;
import com.ixvetec.error.ErrorCodes;
import com.ixvetec.model.beans.CurrentUserInfo;
import com.ixvetec.model.beans.MenuItem;
import com.ixvetec.model.beans.UserGroup;
import com.ixvetec.server.requests.IServerRequest.ServerRequestListener;
import com.ixvetec.util.DialogHelper;
import com.ixvetec.util.ServicesManager;
import com.ixvetec.util.listener.OnSubmitBanUserListener;
import com.ixvetec.view.menu.MenuHelper;
import com.ixvetec.view.menu.MenuList;

import java.util.ArrayList;
import java.util.List;

public class ProfileTabPresenter implements MenuItem.OnMenuItemClickListener, OnSubmitBanUserListener {
    private ProfileTab profileTab;
    private String userId;
    private boolean isBanned;
    private boolean isAdminControlPanel;
    private boolean isModerateCanBanUser;
    private String username;
    /**
     * The string "-1". It is the starting value of banUserGroupId, so banUser sends "-1" as the
     * group until onUserGroupChanged has been called.
     */
    public static final String JUST_SPINNER_TITLE = String.valueOf(-1);
    private ArrayList<UserGroup> userGroups = new ArrayList<>();
    private boolean isCanBeFriend = false;
    /**
     * Stored as a string because buildBanUserServerRequest takes the group id in that form.
     */
    private String banUserGroupId = JUST_SPINNER_TITLE;
    private boolean withBanUser;
    private boolean withIgnoreUser;
    /**
     * Holds the result of CurrentUserInfo.existInIgnoreList. addIgnoreUser treats 1 as meaning the
     * name is in the list.
     */
    private int ignoreState;

    public ProfileTabPresenter(ProfileTab profileTab) {
        this.profileTab = profileTab;
        withBanUser = false;
        withIgnoreUser = false;
        // Starts as true so the ban item stays hidden until checkUserIsBanned or banUser reports
        // the real status.
        isBanned = true;
        ignoreState = 0;
        username = null;
        isAdminControlPanel = false;
        isModerateCanBanUser = false;
        this.profileTab.imageViewRightMenu.setOnClickListener(onRightMenuClicked());
        // Below version 500 none of these requests run and withBanUser stays false. The icon can
        // then appear only when isCanBeFriend is true.
        if (ServicesManager.getAuthenticator().getConfigurationInfo().getApiversion() >= 500) {
            checkAdminPermissionControlPanel();
            checkModeratePermissionCanBanUser();
            fetchBannedUserGroup();
            getCurrentUserInfo();
            withBanUser = true;
            withIgnoreUser = true;
        }

    }

    public void setIsCanBeFriend(boolean _isCanBeFriend) {
        isCanBeFriend = _isCanBeFriend;
        showOptionMenu();
    }

    public View.OnClickListener onRightMenuClicked() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Read again on every tap, so the menu offers IGNORE or UGIGNORE according to
                // changes made since the previous tap.
                ignoreState = CurrentUserInfo.existInIgnoreList(username);
                // This ban condition matches the one in showOptionMenu. The ban item therefore
                // appears only under the same rules that make the icon visible.
                MenuHelper.buildProfileMenu(profileTab, isCanBeFriend,
                        withBanUser && !isBanned &&
                                isAdminControlPanel &&
                                isModerateCanBanUser &&
                                userGroups.size() > 0,
                        withIgnoreUser,
                        ignoreState, ProfileTabPresenter.this);

            }
        };
    }

    @Override
    public void onClick(MenuItem _item) {
        if (_item.getId() == MenuList.BAN_USER) {
            // The dialog reports the chosen group through onUserGroupChanged and the reason
            // through onSubmitReason, which then calls banUser.
            DialogHelper.buildBanUserDialog(profileTab, this.userGroups, this);
        } else if (_item.getId() == MenuList.FRIEND_REQUEST) {
            friendRequest();
        } else if (_item.getId() == MenuList.IGNORE) {
            // The local list changes first, and the whole resulting list is sent to the server. If
            // the server answers -1, addIgnoreUser undoes this local change.
            ArrayList<String> ignoreList = CurrentUserInfo.addIgnoreUser(username);
            addIgnoreUser(ignoreList, username);
        } else if (_item.getId() == MenuList.UGIGNORE) {
            ArrayList<String> ignoreList = CurrentUserInfo.removeIgnoreUser(username);
            addIgnoreUser(ignoreList, username);
        }
    }


    public void checkUserIsBanned(String _userId) {
        profileTab.showProgress();
        ServicesManager.getServerRequestBuilder().buildCheckUserIsBannedServerRequest(_userId, new ServerRequestListener<Boolean>() {

            @Override
            public void onServerRequestSuccess(Boolean _isBanned) {
                isBanned = _isBanned;
                showOptionMenu();
                profileTab.hideProgress();
            }

            @Override
            public void onServerRequestError(AppError error) {
                // A no-permission error is read as "not banned". The ban item still needs both
                // permission flags and a non-empty group list, so this error alone does not show
                // it.
                if (error.getErrors().containsKey(ErrorCodes.NO_PERMISSON)) {
                    isBanned = false;
                    showOptionMenu();
                } else {
                    profileTab.showDialogError(error);
                }
                profileTab.hideProgress();
            }

            @Override
            public void onServerRequestCanceled() {
                profileTab.hideProgress();
            }
        }).asyncExecute();
    }

    public void checkAdminPermissionControlPanel() {
        profileTab.showProgress();
        ServicesManager.getServerRequestBuilder().buildCheckPermissionBanUser("adminpermissions", new ServerRequestListener<Boolean>() {

            @Override
            public void onServerRequestSuccess(Boolean _isAccess) {
                // On error or cancel this flag keeps its false value, and the ban item stays
                // hidden.
                isAdminControlPanel = _isAccess;
                showOptionMenu();
                profileTab.hideProgress();
            }

            @Override
            public void onServerRequestError(AppError error) {
                profileTab.showDialogError(error);
                profileTab.hideProgress();
            }

            @Override
            public void onServerRequestCanceled() {
                profileTab.hideProgress();
            }
        }).asyncExecute();
    }

    public void checkModeratePermissionCanBanUser() {
        profileTab.showProgress();
        ServicesManager.getServerRequestBuilder().buildCheckPermissionBanUser("moderatorpermissions", new ServerRequestListener<Boolean>() {

            @Override
            public void onServerRequestSuccess(Boolean _isAccess) {
                isModerateCanBanUser = _isAccess;
                showOptionMenu();
                profileTab.hideProgress();
            }

            @Override
            public void onServerRequestError(AppError error) {
                profileTab.hideProgress();
                profileTab.showDialogError(error);
            }

            @Override
            public void onServerRequestCanceled() {
                profileTab.hideProgress();
            }
        }).asyncExecute();
    }

    public void fetchBannedUserGroup() {
        profileTab.showProgress();
        ServicesManager.getServerRequestBuilder().
                buildFetchBannedUserGroup(new ServerRequestListener<List<UserGroup>>() {

                    @Override
                    public void onServerRequestSuccess(List<UserGroup> _banUserGroups) {
                        profileTab.hideProgress();
                        // Copies the server list into a new ArrayList, so later additions to
                        // userGroups don't touch the list that was returned.
                        userGroups = new ArrayList<>(_banUserGroups);
                        showOptionMenu();
                    }

                    @Override
                    public void onServerRequestError(AppError error) {
                        // A no-permission error leaves an empty list and shows no dialog.
                        // userGroups.size() > 0 then fails, and the ban item stays hidden.
                        // showOptionMenu is not called on this path.
                        if (error.getErrors().containsKey(ErrorCodes.NOPERMISSION_LOGGEDIN_ERROR_CODE)) {
                            userGroups = new ArrayList<>();
                        } else {
                            profileTab.showDialogError(error);
                        }
                        profileTab.hideProgress();
                    }

                    @Override
                    public void onServerRequestCanceled() {
                        profileTab.hideProgress();
                    }
                }).asyncExecute();
    }

    @Override
    public void onUserGroupChanged(int groupId) {
        this.banUserGroupId = String.valueOf(groupId);
    }

    @Override
    public void onSubmitReason(String reason) {
        banUser(reason);
    }

    public void banUser(String reason) {
        profileTab.showProgress();
        // Uses the userId from updateUserId and the group from onUserGroupChanged. Either can
        // still be null or "-1" if the screen or the dialog has not set it yet.
        ServicesManager.getServerRequestBuilder()
                .buildBanUserServerRequest(this.userId, this.banUserGroupId, reason,
                        new ServerRequestListener<Boolean>() {

                            @Override
                            public void onServerRequestSuccess(Boolean _isBanned) {
                                profileTab.hideProgress();
                                // Only a true result marks the user as banned. showOptionMenu then
                                // hides the ban item, because its condition needs !isBanned.
                                if (_isBanned) {
                                    profileTab.showToastContent(R.string.user_is_banned);
                                    isBanned = _isBanned;
                                    showOptionMenu();
                                }
                            }

                            @Override
                            public void onServerRequestError(AppError error) {
                                profileTab.hideProgress();
                                profileTab.showDialogError(error);
                            }

                            @Override
                            public void onServerRequestCanceled() {
                                profileTab.hideProgress();
                            }
                        }).asyncExecute();
    }

    public void getCurrentUserInfo() {
        profileTab.showProgress();
        ServicesManager.getServerRequestBuilder().buildFetchCurrentUserInfo(new ServerRequestListener<CurrentUserInfo>() {
            @Override
            public void onServerRequestSuccess(CurrentUserInfo response) {
                profileTab.hideProgress();
                // The ids returned by the server are turned into usernames. CurrentUserInfo looks
                // up the ignore list by name, as existInIgnoreList(username) shows.
                getUsernames(response.getIgnoreListIds());
            }

            @Override
            public void onServerRequestError(AppError error) {
                profileTab.showDialogError(error);
                profileTab.hideProgress();
            }

            @Override
            public void onServerRequestCanceled() {
                profileTab.hideProgress();
            }
        }).asyncExecute();
    }

    private void getUsernames(String[] ignoreIdList) {
        ServicesManager.getServerRequestBuilder().buildFetchUsernames(ignoreIdList, new ServerRequestListener<ArrayList<String>>() {
            @Override
            public void onServerRequestSuccess(ArrayList<String> response) {
                // Replaces the shared ignore list that onRightMenuClicked and onClick read.
                CurrentUserInfo.setIgnorelist(response);
            }

            // Errors and cancels are dropped silently. The shared ignore list keeps its previous
            // contents.
            @Override
            public void onServerRequestError(AppError error) {
            }

            @Override
            public void onServerRequestCanceled() {
            }
        }).asyncExecute();
    }

    private void addIgnoreUser(ArrayList<String> ignoreList, String name) {
        profileTab.showProgress();
        ServicesManager.getServerRequestBuilder().buildSaveUserServerRequest(ignoreList, new ServerRequestListener<Integer>() {
            @Override
            public void onServerRequestSuccess(Integer code) {
                profileTab.hideProgress();
                // A code of -1 means the save was refused for lack of permission. The dialog is
                // shown and the local change is undone.
                if (code == -1) {
                    showPermisson();
                    // The direction of the undo is taken from current membership. After IGNORE the
                    // name is present (1), so it is removed. After UGIGNORE it is absent, so it is
                    // added back.
                    if (CurrentUserInfo.existInIgnoreList(name) == 1) {
                        CurrentUserInfo.removeIgnoreUser(name);
                    } else {
                        CurrentUserInfo.addIgnoreUser(name);
                    }
                }
            }

            @Override
            public void onServerRequestError(AppError error) {
                profileTab.showDialogError(error);
                profileTab.hideProgress();
            }

            @Override
            public void onServerRequestCanceled() {
                profileTab.hideProgress();
            }
        }).asyncExecute();
    }

    private void showPermisson() {
        DialogHelper.buildMessageDialog(profileTab,
                profileTab.getResources().getString(R.string.permission),
                profileTab.getResources().getString(R.string.no_permisson_ignore), null);
    }

    public void friendRequest() {
        profileTab.showProgress();
        ServicesManager.getServerRequestBuilder()
                .buildProfileDoAddListServerRequest(this.userId, "friend", true,
                        new ServerRequestListener<Boolean>() {

                            @Override
                            public void onServerRequestSuccess(Boolean _isSuccess) {
                                profileTab.hideProgress();
                                profileTab.showToastContent(R.string.profile_tab_friend_request_sent);
                            }

                            @Override
                            public void onServerRequestError(AppError error) {
                                profileTab.hideProgress();
                                // A friend-request error with code "redirect_friendspending" shows
                                // no dialog. The success toast is not shown either.
                                if (!error.getCode().equals("redirect_friendspending")) {
                                    profileTab.showDialogError(error);
                                }
                            }

                            @Override
                            public void onServerRequestCanceled() {
                                profileTab.hideProgress();
                            }
                        }).asyncExecute();
    }

    public void showOptionMenu() {
        // Worked example: when isCanBeFriend is false and the API version is below 500,
        // withBanUser is false and the icon is gone. The ignore option plays no part here, so
        // being able to ignore alone never makes the icon visible.
        if (isCanBeFriend ||
                (withBanUser &&
                        !isBanned &&
                        isAdminControlPanel &&
                        isModerateCanBanUser &&
                        userGroups.size() > 0)) {
            profileTab.imageViewRightMenu.setVisibility(View.VISIBLE);
        } else {
            profileTab.imageViewRightMenu.setVisibility(View.GONE);
        }
    }

    public void updateUserName(String _username) {
        // Read when the menu is tapped and by the IGNORE and UGIGNORE actions. Until the screen
        // calls this method it is null.
        username = _username;
    }

    public void updateUserId(String _userId) {
        this.userId = _userId;
    }
}
