/*
 * Turns a raw titles row into values ready to send: three titles, the tab header and footer, and a
 * list of boss bars, with '&' colour markers replaced by the section sign.
 */
package ixririo.plugins.forine.messages.data.database;

import java.util.ArrayList;
import java.util.List;

import ixririo.plugins.forine.messages.bossbar.BossBarMessage;
import ixririo.plugins.forine.messages.titles.TitleMessage;

public class TitlesData {

    /**
     * A title stays INVALID when its column is null, and the listener skips that step.
     */
    private TitleMessage title1 = TitleMessage.INVALID;
    private TitleMessage title2 = TitleMessage.INVALID;
    private TitleMessage title3 = TitleMessage.INVALID;
    private String header;
    private String footer;
    private List<BossBarMessage> bars;

    public TitlesData(TitlesEntry entry) {
        if (entry.getTitle1() != null) {
            // The title and subtitle are split on "///", so "A///B" gives title "A" and subtitle
            // "B". Text without the separator gets an empty subtitle.
            String[] split = entry.getTitle1().replace('&', '§').split("///");

            this.title1 = new TitleMessage(split[0], split.length > 1 ? split[1] : "");
        }

        if (entry.getTitle2() != null) {
            String[] split = entry.getTitle2().replace('&', '§').split("///");

            this.title2 = new TitleMessage(split[0], split.length > 1 ? split[1] : "");
        }

        if (entry.getTitle3() != null) {
            String[] split = entry.getTitle3().replace('&', '§').split("///");

            this.title3 = new TitleMessage(split[0], split.length > 1 ? split[1] : "");
        }

        if (entry.getHeader() != null)
            this.header = entry.getHeader().replace("\\n", "\n").replace('&', '§');
        if (entry.getFooter() != null)
            this.footer = entry.getFooter().replace("\\n", "\n").replace('&', '§');

        this.bars = new ArrayList<>();

        // Bars are separated by "///" and each starts with a one-digit colour. For example,
        // "4&aHi///2Bye" gives colour 4 with text "§aHi" and colour 2 with text "Bye". If the
        // first character is not a digit, parseInt throws.
        String[] split = entry.getBars() == null ? new String[0] : entry.getBars().split("///");

        for (String bar : split) {
            this.bars.add(new BossBarMessage(Integer.parseInt(bar.substring(0, 1)), bar.substring(1).replace('&', '§')));
        }
    }

    public TitleMessage getTitle1() {
        return this.title1;
    }

    public TitleMessage getTitle2() {
        return this.title2;
    }

    public TitleMessage getTitle3() {
        return this.title3;
    }

    public String getHeader() {
        return this.header;
    }

    public String getFooter() {
        return this.footer;
    }

    public List<BossBarMessage> getBars() {
        return this.bars;
    }

}
