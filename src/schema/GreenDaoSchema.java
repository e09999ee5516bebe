import java.io.File;
import org.greenrobot.greendao.generator.DaoGenerator;
import org.greenrobot.greendao.generator.Entity;
import org.greenrobot.greendao.generator.Schema;

/**
 * The app's greenDAO schema (version 2: history tables carry createdAt, added by
 * DatabaseUpgradeHelper's MigrationV2). Run at build time as a single-file source program:
 * java -cp greendao-generator.jar:freemarker.jar GreenDaoSchema.java OUTDIR
 */
public class GreenDaoSchema {
    public static void main(String[] args) throws Exception {
        File out = new File(args[0]);
        out.mkdirs(); // DaoGenerator refuses an output directory that does not exist
        Schema schema = new Schema(2, "kc.app.reader.db");

        Entity favorite = schema.addEntity("Favorite");
        comicColumns(favorite);

        for (String name : new String[]{"History", "HistoryDetails"}) {
            Entity history = schema.addEntity(name);
            comicColumns(history);
            history.addDateProperty("createdAt");
        }

        Entity offline = schema.addEntity("OfflineChapter");
        offline.addIdProperty();
        offline.addStringProperty("comicId");
        offline.addStringProperty("comicName");
        offline.addStringProperty("chapterId");
        offline.addStringProperty("chapterName");
        offline.addStringProperty("path");
        offline.addStringProperty("filePath");

        new DaoGenerator().generateAll(schema, out.getPath());
    }

    private static void comicColumns(Entity entity) {
        entity.addIdProperty();
        entity.addStringProperty("thumbnail");
        entity.addStringProperty("comicId");
        entity.addStringProperty("comicTitle");
        entity.addStringProperty("chapterId");
        entity.addStringProperty("chapterTitle");
    }
}
