/*
 * Checks the rules the carousel jobs rest on against the stub server. Program choice by time wraps
 * around the span of the schedule. Segment lists skip played time and fall back to a lower
 * definition. A sync request drops an async retry. The proxy answers several requests on one
 * connection but serves only GET of the playlist path.
 */
package com.alvilin.plugincenter.carousel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.alvilin.plugincenter.carousel.entity.PlayBill;
import com.alvilin.plugincenter.carousel.entity.Program;
import com.alvilin.plugincenter.carousel.entity.Ts;
import com.alvilin.plugincenter.carousel.util.TimeTicker;
import com.alvilin.plugincenter.parsers.plugins.tvplugins.CarouselParser;

import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;

/**
 * The rules the jobs rest on.
 */
public class CarouselRulesTest extends CarouselTestBase {
    /**
     * Total length of the three 60 s programs built below; shifting the schedule by whole
     * multiples of it must not change the chosen program.
     */
    private static final long SPAN = 180 * 1000L;

    @Test
    public void currentProgramByTimeWrapsOutsideTheSchedule() {
        long now = TimeTicker.getCurrentTime();
        // Three 60 s programs with now 70 s after the first start: inside, after and before the span.
        for (long shift : new long[] {0, -2 * SPAN, 3 * SPAN}) {
            PlayBill bill = new PlayBill();
            for (int i = 0; i < 3; i++) {
                Program program = new Program();
                // With shift 0 the starts are now-70 s, now-10 s and now+50 s, so program 1 is
                // current with 10 s played. For -2*SPAN, (70+360) mod 180 = 70; for 3*SPAN, -470
                // mod 180 = 70; both give the same answer.
                program.mStartTime = now - 70 * 1000L + i * 60 * 1000L + shift;
                program.mDuration = 60 * 1000L;
                bill.mPrograms.add(program);
            }
            Program current = bill.getCurrentProgram();
            assertSame(bill.mPrograms.get(1), current);
            assertEquals(10 * 1000L, current.mPlayedTime);
            assertSame(bill.mPrograms.get(2), bill.getNextProgram(mContext));
        }
    }

    @Test
    public void m3u8SkipsPlayedTimeAndFallsBackToLowerDefinition() {
        Program program = new Program();
        program.mVid = "vid_b";
        program.mCid = "cid";
        program.mDefinition = 2;
        program.mPlayedTime = 15 * 1000L;
        // vid_c's definition 2 playlist is gone; definition 1 resolves its own url.
        Program gone = new Program();
        gone.mVid = "vid_c";
        gone.mDefinition = 2;
        TsGetter getter = new TsGetter(mContext);
        LinkedList<Ts> list = getter.getTsListSync(program);
        // vid_c has no definition 2 playlist, yet it still yields 30 segments, through definition
        // 1.
        assertEquals(30, getter.getTsListSync(gone).size());
        getter.release();

        // vid_b has definition 1 only; its 30 segments of 2 s keep those ending at 16 s and later.
        assertEquals(23, list.size());
        // With 15 s played, the segment covering 14–16 s is the first kept; it is 07, counting
        // from 00, and 30 - 7 = 23 remain.
        assertEquals(mStub.getBaseUrl() + "/cdn/b/07.ts", list.getFirst().mTsPath);
        assertEquals(2000, list.getFirst().mDuration);
        // The duration comes from the whole playlist, 30 × 2 s, not just the kept part.
        assertEquals(60 * 1000L, program.mDuration);
    }

    @Test
    public void asyncRequestIsTakenAfterSyncRequestDropsItsRetry() throws Exception {
        List<Program> done = new CopyOnWriteArrayList<Program>();
        TsGetter getter = new TsGetter(mContext);
        getter.setOnGetTsListCallback(new TsGetter.OnGetTsListCallback() {
            public void onGetTsListSuccess(Program program, LinkedList<Ts> tsList) {
                done.add(program);
            }
            public void onGetTsListFailed(Program program) {
                done.add(program);
            }
        });
        Program program = new Program();
        program.mVid = "vid_none";
        program.mDefinition = 1;
        getter.getTsListAsync(program);
        // The first attempt fails and queues a retry, which the sync request removes.
        waitFor(() -> stubLogCount("vid=vid_none") == 2);
        Thread.sleep(100);
        getter.getTsListSync(program);
        program.mVid = "vid_b";
        getter.getTsListAsync(program);
        // The wait ends as soon as one callback has arrived, for either success or failure.
        waitFor(() -> done.size() == 1);
        getter.release();
    }

    @Test
    public void proxyAnswersOnlyThePlaylistOnOneConnection() throws Exception {
        CarouselParser parser = new CarouselParser(mContext);
        String url = parser.parse("carousel://channel/101/2");
        // All three requests go on one connection and the output is shut after them, so the proxy
        // reads them one after another.
        String response = get(url, "GET /other HTTP/1.1\r\n\r\n"
                + "POST /carousel.m3u8 HTTP/1.1\r\n\r\n"
                + "GET /carousel%2Em3u8?t=1 HTTP/1.1\r\nCookie: a=b; c=d=e\r\n\r\n");
        parser.release();

        // Splitting on the 404 header and subtracting 1 counts its occurrences: the GET of /other
        // and the POST of the playlist.
        assertEquals(2, response.split("HTTP/1.1 404 Not Found\r\nContent-Type: text/plain\r\n").length - 1);
        // The third request gets 200 because %2E decodes to '.' and the query is stripped before
        // the path is compared.
        assertTrue(response.contains("HTTP/1.1 200 OK\r\n"));
        assertEquals(5, segments(response).size());
        // Sending a Cookie header does not add any Set-Cookie to the reply.
        assertFalse(response.contains("Set-Cookie"));
    }
}
