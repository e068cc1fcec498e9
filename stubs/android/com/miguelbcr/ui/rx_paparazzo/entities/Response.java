// Replacement for RxPaparazzo's Response (the library is not served here): what a pick gave back.
package com.miguelbcr.ui.rx_paparazzo.entities;

public class Response<T, D> {
    private final D data;
    private final int resultCode;

    public Response(D data, int resultCode) {
        this.data = data;
        this.resultCode = resultCode;
    }

    public D data() {
        return data;
    }

    public int resultCode() {
        return resultCode;
    }
}
