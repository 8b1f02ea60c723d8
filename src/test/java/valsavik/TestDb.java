package valsavik;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.sql.Statement;

/**
 * The Firebird test database that .ci/setup creates, and csj.ini files that point at it.
 */
public class TestDb {

    public static final String PATH = "/var/lib/firebird/3.0/data/"
            + System.getenv().getOrDefault("VALSAVIK_TEST_DB", "valsavik_test") + ".fdb";
    public static final String URL = "jdbc:firebirdsql://127.0.0.1:3050/" + PATH;
    public static final String USER = "valsavik";
    public static final String PWD = "valsavik";

    public static Connection connect() throws SQLException {
        return DriverManager.getConnection(URL, USER, PWD);
    }

    /** Runs each statement, ignoring those that fail (a table that is not there to drop). */
    public static void exec(Connection con, String... sqls) throws SQLException {
        for (String sql : sqls) {
            try (Statement st = con.createStatement()) {
                st.execute(sql);
            } catch (SQLException ex) {
                if (!sql.toUpperCase().startsWith("DROP")) throw ex;
            }
        }
        if (!con.getAutoCommit()) con.commit();
    }

    /** The [jdbc] section of a csj.ini on the test database, then the extra lines. */
    public static File csjIni(File dir, String... extra) throws IOException {
        StringBuilder sb = new StringBuilder("[misc]\nproject=valsavik\n\n[jdbc]\n")
                .append("driver=org.firebirdsql.jdbc.FBDriver\n")
                .append("url=").append(URL).append('\n')
                .append("user=").append(USER).append('\n')
                .append("pwd=").append(PWD).append('\n')
                .append("dbtype=F\nautocommit=true\n");
        for (String line : extra) sb.append(line).append('\n');
        File ini = new File(dir, "csj.ini");
        Files.writeString(ini.toPath(), sb.toString());
        return ini;
    }
}
