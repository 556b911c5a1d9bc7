// Stand-in for the Xiaomi push SDK (com.xiaomi.xmpush.thrift): the request type app/push/uploader
// passes around; no member of it is used.
package com.xiaomi.xmpush.thrift;

public class e_2 {
}
