/*
 * Calls AcademicService's list, comment, like and alliance requests and checks what each reports
 * to its own Answer, read through waitDone's ok flag and value. A failed or empty request leaves a
 * message string in value where a list or bean would otherwise be. Two checks change the server
 * data in `server.data` between calls.
 */
package com.elviro.annetconsultation.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.elviro.annetconsultation.AppTestBase;
import com.elviro.annetconsultation.bean.AcademicBean;
import com.elviro.annetconsultation.bean.AcademicCommentBean;
import com.elviro.annetconsultation.bean.LeagueUnionBean;
import com.elviro.annetconsultation.bean.LikesBean;
import com.elviro.annetconsultation.engine.AcademicService;

import org.junit.Test;

import java.util.List;

public class AcademicServiceTest extends AppTestBase {
    private final AcademicService academic = AcademicService.getInstance();

    @SuppressWarnings("unchecked")
    @Test
    public void listsByDepartmentPageByPage() {
        Answer first = new Answer();
        // With one item per page, page 1 gives ac001 and page 2 gives ac002; the unknown
        // department D99 gives the empty-list message as the value.
        academic.getAcademicList("D01", 1, 1, first);
        assertEquals("ac001", ((List<AcademicBean>) first.waitDone().value).get(0).getId());
        Answer second = new Answer();
        academic.getAcademicList("D01", 2, 1, second);
        assertEquals("ac002", ((List<AcademicBean>) second.waitDone().value).get(0).getId());
        Answer none = new Answer();
        academic.getAcademicList("D99", 1, 10, none);
        assertEquals("获取学术圈列表为空！", none.waitDone().value);
    }

    @Test
    public void commentsAndLikes() {
        AcademicCommentBean comment = new AcademicCommentBean();
        comment.setAcademicId("ac001");
        comment.setUserId("doc002");
        comment.setContent("很有参考价值");
        Answer posted = new Answer();
        academic.postComment(comment, posted);
        assertTrue(posted.waitDone().ok);
        // Pointing the same comment at an unknown academic id makes the request fail with ok
        // false.
        comment.setAcademicId("missing");
        Answer refused = new Answer();
        academic.postComment(comment, refused);
        assertFalse(refused.waitDone().ok);

        Answer liked = new Answer();
        // Liking twice as the same user toggles the like: the count goes to 1 and then back to 0.
        academic.likeAcademic("ac001", "doc002", liked);
        assertEquals(1, ((LikesBean) liked.waitDone().value).getLikes());
        Answer unliked = new Answer();
        academic.likeAcademic("ac001", "doc002", unliked);
        assertEquals(0, ((LikesBean) unliked.waitDone().value).getLikes());
    }

    @SuppressWarnings("unchecked")
    @Test
    public void specialtyAlliancesAndTheirEmptyList() {
        Answer unions = new Answer();
        academic.getLeagueUnionList(unions);
        assertEquals("心血管专科联盟", ((List<LeagueUnionBean>) unions.waitDone().value).get(0).getName());
        // Removing "unions" from the server data makes the next call answer with the empty-list
        // message instead of a list.
        server.data.getAsJsonObject("video").remove("unions");
        Answer empty = new Answer();
        academic.getLeagueUnionList(empty);
        assertEquals("专科联盟列表为空", empty.waitDone().value);
    }
}
