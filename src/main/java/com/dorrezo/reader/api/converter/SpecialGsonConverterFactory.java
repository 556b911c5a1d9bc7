/*
 * Retrofit converter factory built around one Gson instance. For responses it looks up the Gson
 * adapter of the declared return type and hands both to GsonResponseBodyConverter; for request
 * bodies it serializes any value to JSON text.
 */
package com.dorrezo.reader.api.converter;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.reflect.TypeToken;

import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;
import retrofit2.Converter;
import retrofit2.Retrofit;

/**
 * 请求体按 JSON 写出；响应交给 GsonResponseBodyConverter（下载类型写文件，json 校验结果码）
 */
public class SpecialGsonConverterFactory extends Converter.Factory {

    private static final MediaType JSON = MediaType.parse("application/json; charset=UTF-8");

    private final Gson gson;

    private SpecialGsonConverterFactory(Gson gson) {
        this.gson = gson;
    }

    public static SpecialGsonConverterFactory create(Gson gson) {
        return new SpecialGsonConverterFactory(gson);
    }

    @Override
    public Converter<ResponseBody, ?> responseBodyConverter(Type type, Annotation[] annotations, Retrofit retrofit) {
        // TypeToken.get keeps generic arguments, so a type such as List<User> gets an adapter that
        // also handles its element type.
        TypeAdapter<?> adapter = gson.getAdapter(TypeToken.get(type));
        return new GsonResponseBodyConverter<>(gson, adapter);
    }

    @Override
    public Converter<?, RequestBody> requestBodyConverter(Type type, Annotation[] parameterAnnotations,
                                                          Annotation[] methodAnnotations, Retrofit retrofit) {
        // Returned for every type, so Retrofit never consults a later factory for request bodies.
        return new Converter<Object, RequestBody>() {
            @Override
            public RequestBody convert(Object value) {
                return RequestBody.create(JSON, gson.toJson(value));
            }
        };
    }
}
