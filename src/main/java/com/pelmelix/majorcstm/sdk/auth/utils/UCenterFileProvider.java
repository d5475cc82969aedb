package com.pelmelix.majorcstm.sdk.auth.utils;

import androidx.core.content.FileProvider;

/**
 * The SDK's own FileProvider (authority PACKAGE.ucenter.fileprovider): lends the camera app the
 * file the ID card picture is written to.
 */
public class UCenterFileProvider extends FileProvider {
}
