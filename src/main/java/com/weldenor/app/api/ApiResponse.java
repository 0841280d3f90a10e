package com.weldenor.app.api;

import com.google.gson.annotations.SerializedName;

/**
 * Wrapper of every get_data.php answer: {"success": bool, "data": T}.
 */
public class ApiResponse<T> {
    @SerializedName("success")
    private boolean success;

    @SerializedName("data")
    private T data;

    public boolean isSuccess() {
        return success;
    }

    public T getData() {
        return data;
    }
}
