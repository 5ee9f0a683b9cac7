/*
 * Robolectric tests cover the local DtuDao and DataDao stores over the application context. Each
 * test inserts a row, replaces it by reusing its id and then batch-inserts more rows. A batch that
 * holds a null must fail and leave none of its rows behind. Rows are then looked up by their keys
 * and all are deleted.
 */
package com.meltetro.lairunfish;

import static org.junit.Assert.*;

import com.meltetro.lairunfish.dao.DataDao;
import com.meltetro.lairunfish.dao.DtuDao;
import com.star.entity.DataInfo;
import com.star.entity.DtuInfo;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LocalStoreTest {

    @Test
    public void dtuRowsAreReplacedByKeyRolledBackOnFailureAndFoundByDtuAndIndex() {
        DtuDao dao = new DtuDao(RuntimeEnvironment.getApplication());
        // The id starts null. insertDtu fills it in on the object, and the next line reads it
        // back.
        DtuInfo a = new DtuInfo(null, "D1", 1, "old", "2017-01-26");
        assertTrue(dao.insertDtu(a));
        DtuInfo a2 = new DtuInfo(a.getId(), "D1", 1, "new", "2017-01-26");
        // a2 carries a's id, so it replaces the "old" row instead of adding one. The other two
        // rows are new by DTU or index.
        assertTrue(dao.insertMultDtu(Arrays.asList(a2, new DtuInfo(null, "D1", 2, "b", null),
                new DtuInfo(null, "D2", 1, "c", null))));
        // The null element makes the batch fail. The count of 3 below shows its D3 row was not
        // kept either.
        assertFalse(dao.insertMultDtu(Arrays.asList(new DtuInfo(null, "D3", 1, "x", null), null)));
        assertEquals(3, dao.listAll().size());

        assertEquals("new", dao.queryDtuInfo("D1", 1).getComment());
        assertEquals("b", dao.queryDtuInfo("D1", 2).getComment());
        assertEquals("c", dao.queryDtuInfo("D2", 1).getComment());
        // A missing key yields an empty DtuInfo with a null id, not null; DataDao returns null
        // instead.
        DtuInfo none = dao.queryDtuInfo("D2", 2);
        assertNotNull(none);
        assertNull(none.getId());

        assertTrue(dao.deleteAll());
        assertEquals(0, dao.listAll().size());
    }

    @Test
    public void dataRowsAreReplacedByKeyRolledBackOnFailureAndFoundByAllThreeKeys() {
        DataDao dao = new DataDao(RuntimeEnvironment.getApplication());
        DataInfo a = new DataInfo(null, "D1", 1, "2017-01-26", "old");
        assertTrue(dao.insertData(a));
        // The first row reuses a's id. The other three each differ from it in DTU, module index or
        // date, giving four rows.
        assertTrue(dao.insertMultData(Arrays.asList(new DataInfo(a.getId(), "D1", 1, "2017-01-26", "r1"),
                new DataInfo(null, "D2", 1, "2017-01-26", "r2"),
                new DataInfo(null, "D1", 2, "2017-01-26", "r3"),
                new DataInfo(null, "D1", 1, "2017-01-27", "r4"))));
        assertFalse(dao.insertMultData(Arrays.asList(new DataInfo(null, "D3", 1, "2017-01-26", "x"), null)));
        assertEquals(4, dao.listAll().size());

        DataInfo found = dao.queryDataInfo("D1", 1, "2017-01-26");
        // Replacing by id keeps the row's id and takes the new result.
        assertEquals(a.getId(), found.getId());
        assertEquals("r1", found.getResult());
        assertEquals("r3", dao.queryDataInfo("D1", 2, "2017-01-26").getResult());
        assertNull(dao.queryDataInfo("D2", 2, "2017-01-26"));

        assertTrue(dao.deleteAll());
        assertNull(dao.queryDataInfo("D1", 1, "2017-01-26"));
    }
}
