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
    User user = Await.call(WriterApi.getInstance().login(params)).data;
    UserSessionUtil.logout();
    UserDao.insertUser(UserDao.fromUser(user, 1L));
    return UserSessionUtil.getCurrentUser();
  }
}
