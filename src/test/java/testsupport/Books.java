package testsupport;

import api.book.WriterApi;
import api.repository.BookDao;
import com.dorrezo.reader.utils.UserSessionUtil;
import com.dorrezo.writer.api.response.WriteBookInfoResponse;
import java.util.HashMap;
import java.util.List;

/** The logged-in writer's books on the platform stand-in. */
public final class Books {
  private Books() {}

  public static final String INTRO = "一本关于春天和远方的小说，讲述少年成长的故事。";

  public static WriteBookInfoResponse last() {
    List<WriteBookInfoResponse> books = Await.call(WriterApi.getInstance().writeBookList()).data;
    return books.get(books.size() - 1);
  }

  /** Makes a book on the server only (it stays under review). */
  public static void create(String name) {
    HashMap<String, Object> p = new HashMap<>();
    p.put("bookName", name);
    p.put("bookDesc", INTRO);
    Await.call(WriterApi.getInstance().createBook(p));
  }

  /** Makes a book and caches the list as the books tab does; accepted: staff took it out of review. */
  public static WriteBookInfoResponse make(String name, boolean accepted) {
    create(name);
    if (accepted) TestServer.server().advance(600);
    BookDao.replaceBooks(Await.call(WriterApi.getInstance().writeBookList()).data, UserSessionUtil.getUserIdString());
    return last();
  }
}
