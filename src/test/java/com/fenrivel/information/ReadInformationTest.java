/*
 * Robolectric test of the information tab's lists. The news list first shows ten rows and grows to
 * fourteen once scrolled to the end. Opening an item and then leaving it must raise that row's
 * read count by one. The same is checked on the knowledge list, where the server record must also
 * carry the new count.
 */
package com.fenrivel.information;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.fenrivel.R;
import com.fenrivel.activity.ActivityHome;
import com.fenrivel.activity.ActivityImageNewsDetails;
import com.fenrivel.activity.ActivityKnowledgeDetails;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import testutil.App;
import testutil.InfoSteps;
import testutil.Wait;

/** The information tab's lists page, and a read item's view count comes back to its row. */
@RunWith(RobolectricTestRunner.class)
public class ReadInformationTest {

	private App app;

	@Before
	public void setUp() throws Exception {
		app = new App();
	}

	@After
	public void tearDown() {
		app.stop();
	}

	/**
	 * Reads a TextView's text from a row by id; the cast fails if the id names another kind of
	 * view.
	 */
	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	@Test
	public void newsPageByPageAndViewCountsComeBackToTheRows() {
		ActivityHome home = InfoSteps.informationTab();
		ListView news = InfoSteps.list(home, R.id.news_listview);
		// Ten rows is the first page the test expects; scrolling to the end then loads the
		// remaining four.
		assertEquals(10, App.rows(news));
		assertEquals("年末光伏电站收益结算提醒", text(InfoSteps.row(news, 0), R.id.listitem_news_normal_title));
		InfoSteps.scrollToEnd(news);
		Wait.until(() -> App.rows(news) == 14);
		assertEquals("分布式光伏装机规模持续增长", text(InfoSteps.row(news, 13), R.id.listitem_news_normal_title));

		// Row 3 is picture news (articletype 1): its own screen, and one more view back in the row.
		assertEquals("4图\t\t阅（287）\t\t2评", text(InfoSteps.row(news, 3), R.id.listitem_news_middle_comments));
		Activity pictures = InfoSteps.open(home, news, 3);
		assertTrue(pictures instanceof ActivityImageNewsDetails);
		App.settle();
		InfoSteps.back(home, pictures, R.id.imagenews_detail_back);
		// The tab characters are part of the expected label format, so both checks on this row
		// depend on them as well as on the count going from 287 to 288.
		assertEquals("4图\t\t阅（288）\t\t2评", text(InfoSteps.row(news, 3), R.id.listitem_news_middle_comments));

		// Switching to the knowledge tab shows a separate list, whose six rows are the full set
		// the test expects.
		App.click(home.getWindow().getDecorView(), R.id.information_tabtitle_knowledge_rl);
		ListView knowledge = InfoSteps.list(home, R.id.knowledge_listview);
		assertEquals(6, App.rows(knowledge));
		assertEquals("阅(45)", text(InfoSteps.row(knowledge, 0), R.id.listitem_knowledge_viewcount));
		Activity item = InfoSteps.open(home, knowledge, 0);
		assertTrue(item instanceof ActivityKnowledgeDetails);
		App.settle();
		InfoSteps.back(home, item, R.id.knowledge_detail_back);
		assertEquals("阅(46)", text(InfoSteps.row(knowledge, 0), R.id.listitem_knowledge_viewcount));
		// Knowledge id 6 is the record behind row 0. Its server count must match the row's 46, so
		// the view was recorded on the server and not only in the row.
		assertEquals(46, app.server.find("knowledge", "knowledgeid", 6).getIntValue("viewcount"));
	}
}
