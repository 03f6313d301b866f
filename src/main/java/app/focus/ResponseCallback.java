/*
 * Abstract request callback: onSuccess gets data of type T, onError a message, and getResponseType
 * finds T by reflection and caches it.
 */
package app.focus;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

public abstract class ResponseCallback<T> {
    private Type responseType;

    public abstract void onSuccess(T data);

    public abstract void onError(String msg);

    public Type getResponseType() {
        if (responseType == null) {
            Type type = getClass().getGenericSuperclass();
            // If the direct superclass is not parameterized, this cast throws ClassCastException;
            // a direct anonymous subclass such as new ResponseCallback<HomeVodBean>() {...} yields
            // HomeVodBean.
            ParameterizedType paramType = (ParameterizedType) type;
            responseType = paramType.getActualTypeArguments()[0];
        }
        return responseType;
    }
}
