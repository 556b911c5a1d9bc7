package testsupport;

import api.book.WriterApi;
import api.repository.UserDao;
import com.dorrezo.reader.api.model.User;
import com.dorrezo.reader.utils.UserSessionUtil;
import java.util.HashMap;

/** Logs a writer in on the platform stand-in and stores the session as the app's login does (BaseLoginActivity). */
public final class Session {
  private Session() {}

  /** The seeded author: writer / writer123. */
  public static User loginWriter() {
    return login("writer", "writer123");
  }

  public static User login(String userName, String password) {
    TestServer.start();
    HashMap<String, Object> params = new HashMap<>();
    params.put("via", "dorrezo");
    params.put("userName", userName);
    params.put("password", password);
    return store(Await.call(WriterApi.getInstance().login(params)).data);
  }

  /** Logs in by phone and SMS code (MobileLoginActivity); a new number is a new author, with an unverified number. */
  public static User loginMobile(String mobile) {
    TestServer.start();
    HashMap<String, Object> params = new HashMap<>();
    params.put("mobileNum", mobile);
    Await.call(WriterApi.getInstance().sendSmsCode(params));
    params.put("via", "mobile");
    params.put("smsCode", TestServer.server().smsCode(mobile));
    return store(Await.call(WriterApi.getInstance().login(params)).data);
  }

  private static User store(User user) {
    UserSessionUtil.logout();
    UserDao.insertUser(UserDao.fromUser(user, 1L));
    return UserSessionUtil.getCurrentUser();
  }
}
