package com.orange.incallui;

/**
 * A simple callback interface receiving the result of a request.
 */
public interface ResultCallback {
    /**
     * @param requestCode The request code.
     * @param payload Payload associated with the request.
     * @param resultData Data related to the request result.
     */
    void onResult(int requestCode, Object payload, ResultData resultData);
}
