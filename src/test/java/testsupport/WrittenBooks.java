package testsupport;

import api.book.WriterApi;
import api.repository.BookDao;
import com.dorrezo.reader.utils.UserSessionUtil;
import com.dorrezo.writer.api.response.WriteBookInfoResponse;
import java.util.HashMap;
import java.util.List;

/** Books of the logged-in writer made through the platform stand-in, stored as the book list stores them. */
public final class WrittenBooks {
  private WrittenBooks() {}

  /** A new book that staff have accepted (review delay passed), with one published chapter of `chars` characters. */
  public static WriteBookInfoResponse accepted(String name, int chars) {
    HashMap<String, Object> p = new HashMap<>();
    p.put("bookName", name);
    p.put("bookDesc", "desc");
    p.put("site", 1);
    String applyId = Await.call(WriterApi.getInstance().createBook(p)).data.bookId;
    TestServer.server().advance(600);
    String bookId = find(refresh(), applyId).bookId;
    HashMap<String, Object> c = new HashMap<>();
    c.put("bookId", bookId);
    c.put("chapterName", "第一章");
    c.put("content", new String(new char[chars]).replace('\0', '字'));
    Await.call(WriterApi.getInstance().publishDraft(c));
    return find(refresh(), applyId);
  }

  /** Loads the writer's books from the server into BookDao. */
  public static List<WriteBookInfoResponse> refresh() {
    List<WriteBookInfoResponse> books = Await.call(WriterApi.getInstance().writeBookList()).data;
    BookDao.replaceBooks(books, UserSessionUtil.getUserIdString());
    return books;
  }

  private static WriteBookInfoResponse find(List<WriteBookInfoResponse> books, String applyId) {
    for (WriteBookInfoResponse b : books) if (applyId.equals(b.applyId)) return b;
    throw new AssertionError("book not accepted: " + applyId);
  }
}
