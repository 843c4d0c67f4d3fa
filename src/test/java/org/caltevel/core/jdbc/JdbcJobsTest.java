/*
 * Checks the JDBC helpers against the Spring test data source: KeyInfo hands out sequence keys in
 * blocks held per instance, and LogManager.insert writes log rows. A random UUID names each
 * sequence and user so runs don't share keys or rows.
 */
package org.caltevel.core.jdbc;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import javax.sql.DataSource;

import org.caltevel.core.jdbc.log.LogManager;
import org.caltevel.core.jdbc.sequence.KeyInfo;
import org.caltevel.core.util.StringUtil;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.dao.DataAccessException;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.test.context.junit.jupiter.SpringJUnitConfig;

@SpringJUnitConfig(locations = "classpath:applicationContext.xml")
class JdbcJobsTest {

    @Autowired
    DataSource dataSource;

    @Test
    void keysComeInPoolsAndAreNeverHandedOutTwice() {
        String name = "test" + StringUtil.getRandomUUID();
        KeyInfo first = new KeyInfo(name, 3);
        // With a block size of 3, the first instance takes 1–3 and then 4–6, so five calls return
        // 1 to 5 and 6 stays cached.
        for (long key = 1; key <= 5; key++)
            assertEquals(key, first.getKeyValue());
        KeyInfo second = new KeyInfo(name, 3);
        // The second instance reserves the next block, 7–9, while the first still returns its
        // cached 6, so keys stay unique but not in call order across instances.
        assertEquals(7, second.getKeyValue());
        assertEquals(6, first.getKeyValue());
        // An instance from the no-argument constructor must fail with DataAccessException.
        assertThrows(DataAccessException.class, new KeyInfo()::getKeyValue);
    }

    @Test
    void instancesRefillingAtOnceGetDistinctKeys() throws Exception {
        String name = "test" + StringUtil.getRandomUUID();
        new KeyInfo(name, 1);
        Set<Long> keys = ConcurrentHashMap.newKeySet();
        List<Thread> threads = new ArrayList<>();
        // Each of six threads has its own instance with block size 1, so every call reserves anew;
        // the set reaches 180 only if no key was issued twice.
        for (int t = 0; t < 6; t++) {
            threads.add(new Thread(() -> {
                KeyInfo keyInfo = new KeyInfo(name, 1);
                for (int i = 0; i < 30; i++)
                    keys.add(keyInfo.getKeyValue());
            }));
            threads.get(t).start();
        }
        for (Thread thread : threads)
            thread.join();
        assertEquals(180, keys.size());
    }

    @Test
    void logInsertWritesOneRow() {
        String user = StringUtil.getRandomUUID();
        LogManager.insert(user, "127.0.0.1", "/example", "ExampleController", "save", "INFO", "saved 1");
        List<Map<String, Object>> rows = new JdbcTemplate(dataSource).queryForList("SELECT * FROM LOGS WHERE USER_ID=?", user);
        assertEquals(1, rows.size());
        Map<String, Object> row = rows.get(0);
        // Joining the six columns with | lets one assertion compare every value given to insert.
        assertEquals("127.0.0.1|/example|ExampleController|save|INFO|saved 1", row.get("IP") + "|" + row.get("URL") + "|"
                + row.get("LOGGER") + "|" + row.get("METHOD") + "|" + row.get("LEVEL") + "|" + row.get("MESSAGE"));
        // CDATE was not passed to insert but must still be filled.
        assertNotNull(row.get("CDATE"));
    }
}
