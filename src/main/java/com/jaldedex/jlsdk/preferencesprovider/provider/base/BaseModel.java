package com.jaldedex.jlsdk.preferencesprovider.provider.base;

/**
 * Imposes a common interface to all models.
 */
public interface BaseModel {

}
