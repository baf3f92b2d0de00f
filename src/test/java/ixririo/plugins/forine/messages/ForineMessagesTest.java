/*
 * Runs the built plug-in end to end. start() empties the titles table, copies the jar into a fresh
 * plugins folder, sends standard output into one buffer and boots the proxy, whose players and
 * console print what they receive. Each step then issues console lines, edits the table or
 * config.yml, and checks the buffer through matches and await. The buffer is never cleared, so
 * checks also see earlier steps' output and must slice it or count it in.
 */
package ixririo.plugins.forine.messages;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.StringJoiner;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import net.md_5.bungee.BungeeCord;
import net.md_5.bungee.api.plugin.Plugin;

/**
 * The jobs of ForineMessages, with the plug-in loaded from its jar by the stand-in proxy, read from what the players
 * receive. The steps run in order: the reload step writes the config.yml that the chat step uses.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ForineMessagesTest {

    private static final ByteArrayOutputStream received = new ByteArrayOutputStream();

    private static File plugins;
    private static BungeeCord proxy;

    @BeforeClass
    public static void start() throws Exception {
        // Creates the table if it is missing and then empties it, so the plug-in starts with no
        // rows.
        sql("CREATE TABLE IF NOT EXISTS titles (id INT PRIMARY KEY, title1 TEXT, title2 TEXT, title3 TEXT, header TEXT, footer TEXT, bars TEXT)");
        sql("DELETE FROM titles");

        plugins = Files.createTempDirectory("plugins").toFile();
        Files.copy(Paths.get("target/ForineMessages.jar"), plugins.toPath().resolve("ForineMessages.jar"));

        // Standard output is redirected first because the proxy's constructor already enables the
        // plug-in.
        System.setOut(new PrintStream(received, true, "UTF-8"));

        proxy = new BungeeCord(plugins, "lobby", "survival", "game");
    }

    @Test
    public void step1StartOnEmptyTableWritesConfigAndCreatesTable() throws Exception {
        String config = new String(Files.readAllBytes(plugins.toPath().resolve("ForineMessages/config.yml")), StandardCharsets.UTF_8);
        assertTrue(config, config.contains("delaySeconds: 60"));
        Thread.sleep(5500L); // a boss bar turn before any row is read

        // The reload must create the dropped table again, with the columns checked below in that
        // order.
        sql("DROP TABLE titles");
        proxy.console("reload-messages");
        assertEquals("[id, title1, title2, title3, header, footer, bars]", sql(
                "SELECT column_name FROM information_schema.columns WHERE table_schema = DATABASE() AND table_name = 'titles' ORDER BY ordinal_position").toString());
        // A row in which every column except title1 is NULL must also reload.
        sql("INSERT INTO titles (id, title1) VALUES (1, 'Only')");
        proxy.console("reload-messages");
        sql("DELETE FROM titles");
        insertRow();
        proxy.console("reload-messages");
        // The pattern has no group, so each success line adds one entry; a count of three means
        // all three reloads succeeded.
        assertEquals(3, matches("\\[CONSOLE\\] sendMessage §aПлагин перезагружен").size());
    }

    @Test
    public void step2TabListFromRow() {
        proxy.console("join tabby game");

        // The cell's backslash and n come out as a line break, and &6 as §6; StandIn joins the
        // header and footer arguments with " | ".
        assertTrue(received().contains("[tabby] setTabHeader §6Head\nLine | Foot"));
    }

    @Test
    public void step3ReloadNeedsPermission() throws Exception {
        Files.write(plugins.toPath().resolve("ForineMessages/config.yml"),
                "broadcast:\n  servers: [lobby, survival]\n  delaySeconds: 1\n  messages: ['&aOne///two', 'Three']\n".getBytes(StandardCharsets.UTF_8));
        // Only a successful reload picks this up: frank, who joins after erin's refused reload,
        // still gets the old header, while gina gets the new one.
        sql("UPDATE titles SET header = 'New'");

        proxy.console("join erin game");
        // Players in this proxy hold no permission, so this reload is refused.
        proxy.console("as erin reload-messages");
        proxy.console("join frank game");
        // Step1 already printed the success line, so it is looked for only in output after this
        // mark.
        int before = received().length();
        proxy.console("reload-messages");
        proxy.console("join gina game");

        assertTrue(received().contains("[erin] sendMessage §cНет прав"));
        assertTrue(received().contains("[frank] setTabHeader §6Head\nLine | Foot"));
        assertTrue(received().substring(before).contains("[CONSOLE] sendMessage §aПлагин перезагружен"));
        assertTrue(received().contains("[gina] setTabHeader New | Foot"));
    }

    @Test
    public void step4ChatCyclesOnListedServers() throws Exception {
        proxy.console("join carol lobby");
        proxy.console("join dan game");

        // (.*) stops at a line break, so the two-line message is captured as §aOne alone.
        List<String> messages = await("\\[carol\\] sendMessages (.*)", 3).subList(0, 3);
        // The cycle does not start at carol's join, so the three messages may begin on either one.
        assertTrue(messages.toString(), String.join(",", messages).matches("§aOne,Three,§aOne|Three,§aOne,Three"));
        assertTrue(received().contains("[carol] sendMessages §aOne\ntwo"));
        assertFalse(received().contains("[dan] sendMessages"));
    }

    @Test
    public void step5BossBarsTurnAndLeave() throws Exception {
        proxy.console("join bea lobby");

        await("\\[bea\\] sendPacket BossBar\\(uuid=\\S+, action=0", 2);
        List<String> packets = bossBars();
        // If the first captured packet is a removal (action 1, title null), the check starts one
        // packet later; after that come an add, the removal of that same bar by uuid, and the next
        // add.
        int first = packets.get(0).contains(" 1 null ") ? 1 : 0;
        assertEquals(packets.get(first).split(" ")[0] + " 1 null 0", packets.get(first + 1));
        // '2&aFirst' gives colour 2 and title §aFirst, and '5"Second"' gives colour 5 and an
        // escaped "Second"; a set is used because either may come first.
        assertEquals(new HashSet<>(Arrays.asList("0 {\"text\":\"§aFirst\"} 2", "0 {\"text\":\"\\\"Second\\\"\"} 5")),
                new HashSet<>(Arrays.asList(packets.get(first).split(" ", 2)[1], packets.get(first + 2).split(" ", 2)[1])));

        proxy.console("join bea game");
        packets = bossBars();
        // After bea moves to game, the last packet must remove, by uuid, the bar named in the
        // packet before it.
        assertEquals(packets.get(packets.size() - 2).split(" ")[0] + " 1 null 0", packets.get(packets.size() - 1));
    }

    @Test
    public void step6JoinTitlesOncePerConnection() throws Exception {
        long joined = System.currentTimeMillis();
        proxy.console("join tia lobby");
        // A server switch on the same connection must bring no second set of titles.
        proxy.console("join tia survival");

        await("\\[tia\\] sendPacket Title\\(action=TITLE, text=\\{\"text\":\"One\"", 1);
        long first = System.currentTimeMillis();
        await("\\[tia\\] sendPacket Title\\(action=TITLE, text=\\{\"text\":\"Three\"", 1);
        long third = System.currentTimeMillis();
        // Gives any extra title packet time to be printed before the exact list is checked.
        Thread.sleep(1000L);

        assertEquals(8000, first - joined, 700);
        assertEquals(3400, third - first, 700);
        // Exactly four packets: each subtitle comes before its title, and there are none for the
        // NULL title2 or for the survival join.
        assertEquals("[SUBTITLE {\"text\":\"§7\\\"sub\\\"\"}, TITLE {\"text\":\"One\"}, SUBTITLE {\"text\":\"sub3\"}, TITLE {\"text\":\"Three\"}]",
                matches("\\[tia\\] sendPacket Title\\(action=(\\w+), text=(\\S*), fadeIn").toString());
    }

    @Test
    public void step7ActionBarOnListedServers() throws Exception {
        proxy.console("join ada lobby");
        proxy.console("join ed game");

        Plugin plugin = proxy.getPluginManager().getPlugin("ForineMessages");
        plugin.getClass().getMethod("starActionBarTask").invoke(plugin);

        // Chat position 2 is the action bar; the group is the colour code, which must differ
        // between the two messages.
        List<String> codes = await("\\[ada\\] sendPacket Chat\\(message=\\{\"text\":\"§(.)Сервер обновляется! .*?\"\\}, position=2", 2);
        assertNotEquals(codes.get(0), codes.get(1));
        assertFalse(received().contains("[ed] sendPacket Chat"));
    }

    private static String received() {
        return new String(received.toByteArray(), StandardCharsets.UTF_8);
    }

    /**
     * Waits up to 15 s for the pattern to be printed the given number of times; returns its matches.
     */
    private static List<String> await(String pattern, int times) throws InterruptedException {
        // Polls every 20 ms over the whole buffer, so matches from earlier steps count toward
        // times.
        for (long end = System.currentTimeMillis() + 15000L; matches(pattern).size() < times && System.currentTimeMillis() < end; )
            Thread.sleep(20L);

        List<String> matches = matches(pattern);
        assertTrue(pattern + " in:\n" + received(), matches.size() >= times);
        return matches;
    }

    /**
     * Each match of the pattern, as its groups joined by spaces.
     */
    private static List<String> matches(String pattern) {
        List<String> matches = new ArrayList<>();
        Matcher matcher = Pattern.compile(pattern).matcher(received());

        while (matcher.find()) {
            StringJoiner groups = new StringJoiner(" ");
            // With no group, each match adds an empty string, so size() still counts the matches.
            for (int i = 1; i <= matcher.groupCount(); i++)
                groups.add(matcher.group(i));
            matches.add(groups.toString());
        }

        return matches;
    }

    /**
     * bea's boss bar packets, each as "uuid action title color".
     */
    private static List<String> bossBars() {
        return matches("\\[bea\\] sendPacket BossBar\\(uuid=(\\S+), action=(\\d), title=(\\S*), health=\\S*, color=(\\d)");
    }

    private static void insertRow() throws Exception {
        // The four backslashes in the source become two in the SQL text, which MariaDB stores as
        // one backslash before n.
        sql("INSERT INTO titles VALUES (1, 'One///&7\"sub\"', NULL, 'Three///sub3', '&6Head\\\\nLine', 'Foot', '2&aFirst///5\"Second\"')");
    }

    /**
     * Runs the statement on the plug-in's database; returns the first column of its result.
     */
    private static List<String> sql(String sql) throws Exception {
        List<String> values = new ArrayList<>();

        // Uses the same properties and defaults as SQLConnectionAPI, so the test and the plug-in
        // work on one database.
        try (Connection connection = DriverManager.getConnection(System.getProperty("forine.sql.url", "jdbc:mariadb://localhost:3306/test"),
                System.getProperty("forine.sql.user", "root"), System.getProperty("forine.sql.password", ""));
                Statement statement = connection.createStatement()) {
            // execute returns true only for a result set; any other statement returns an empty
            // list.
            if (statement.execute(sql))
                for (ResultSet set = statement.getResultSet(); set.next(); )
                    values.add(set.getString(1));
        }

        return values;
    }

}
