package com.pelmelix.majorcstm.sdk.auth.view;

/**
 * A web screen as {@link com.pelmelix.majorcstm.sdk.auth.presenter.UCenterWebViewPresenter} drives
 * it for the page's actions.
 */
public interface IUCenterWebViewView {

    void showToast(int msg);

    void showWaitingDialog();

    void hideDialog();

    /** Answers the page's call pluginId with json. */
    void callBackPluginId(String pluginId, String json);

    void startNewWebViewActivity(String url);

    void hideTitle(boolean hide);

    void finishWebView(String json);

    /** Lets the user take a picture for the page; pageType names what is pictured. */
    void choosePic(String pageType);

    void transferAction(String json);
}
