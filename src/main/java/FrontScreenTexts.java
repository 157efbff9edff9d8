/**
 * Texts of the front screens: the record list, the settings, exit, help and about titles.
 */
public final class FrontScreenTexts {

    // key names that texts name with %kN%; GameCanvas gives the text layout [20] as %k0% and [21] as %k1%
    public static final String[] keyNames = {
        "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "",
        "左软键", "右软键"
    };

    // record list: titles [0] save / [1] load, popup options [0] [2] [3], prompts [4] [5] [6]
    public static final String[] recordTexts = {
        "保存记录", "读取记录", "删除记录", "取消",
        "是否保存？", "是否读取？", "是否删除？"
    };

    // screen titles: [14] settings, the last one the exit confirmation
    public static final String[] captions = {
        "", "", "", "", "", "", "", "", "", "", "", "", "", "",
        "设置", "退出游戏"
    };

    /**
     * Title menu entries. Each entry's index is its position here, so inserting an entry shifts
     * every entry after it.
     */
    public static final String[] mainMenuItems = {
        "继续游戏", "新游戏", "设置", "帮助", "关于", "退出"
    };

    // chapter shown beside a saved record, by the story progress GameCanvas.saveRecords reads (3..12)
    public static final String[] chapterNames = {
        "", "", "", "第一章", "第二章", "第四章", "第六章",
        "第五章", "第三章", "", "第七章", "第八章", "终章"
    };
}
