/*
 * Generic wrapper that Gson fills from each server reply. Callers treat status 1 as success, with
 * msg and info filled alongside.
 */
package pelvilio.aotu.com.modulle.entity;

/**
 * 描述： 服务器统一返回格式 {"status":1,"msg":"...","info":...}
 */
public class Data<T> {
    private int status;
    private String msg;
    private T info;

    public int getStatus() {
        return status;
    }

    public String getMsg() {
        return msg;
    }

    public T getInfo() {
        return info;
    }
}
