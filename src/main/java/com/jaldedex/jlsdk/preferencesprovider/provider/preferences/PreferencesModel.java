package com.jaldedex.jlsdk.preferencesprovider.provider.preferences;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.jaldedex.jlsdk.preferencesprovider.provider.base.BaseModel;

public interface PreferencesModel extends BaseModel {
    /**
     * Get the {@code module} value.
     * Can be {@code null}.
     */
    @Nullable
    String getModule();

    /**
     * Get the {@code key} value.
     * Cannot be {@code null}.
     */
    @NonNull
    String getKey();

    /**
     * Get the {@code value} value.
     * Can be {@code null}.
     */
    @Nullable
    String getValue();
}
