package org.caltevel.core.jdbc;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import java.util.List;
import java.util.Map;

import javax.sql.DataSource;

import org.caltevel.core.jdbc.log.LogManager;
import org.caltevel.core.jdbc.sequence.KeyInfo;
import org.caltevel.core.util.StringUtil;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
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
        for (long key = 1; key <= 5; key++)
            assertEquals(key, first.getKeyValue());
        KeyInfo second = new KeyInfo(name, 3);
        assertEquals(7, second.getKeyValue());
        assertEquals(6, first.getKeyValue());
    }

    @Test
    void logInsertWritesOneRow() {
        String user = StringUtil.getRandomUUID();
        LogManager.insert(user, "127.0.0.1", "/example", "ExampleController", "save", "INFO", "saved 1");
        List<Map<String, Object>> rows = new JdbcTemplate(dataSource).queryForList("SELECT * FROM LOGS WHERE USER_ID=?", user);
        assertEquals(1, rows.size());
        Map<String, Object> row = rows.get(0);
        assertEquals("127.0.0.1|/example|ExampleController|save|INFO|saved 1", row.get("IP") + "|" + row.get("URL") + "|"
                + row.get("LOGGER") + "|" + row.get("METHOD") + "|" + row.get("LEVEL") + "|" + row.get("MESSAGE"));
        assertNotNull(row.get("CDATE"));
    }
}
