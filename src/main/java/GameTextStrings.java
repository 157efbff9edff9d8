/**
 * Texts of the game itself: the in-game menu, items, ores, weapons, planets and mails.
 */
public final class GameTextStrings {

    // in-game menu pages: status, ores, items, mails, settings
    public static final String[] tabNames = {
        "状态", "资源", "物品", "邮件", "设置"
    };

    // item popup: [2] equip, [3] cancel
    public static final String[] itemActions = {
        "", "", "装备", "取消"
    };

    /**
     * A single name: only index 0 exists here.
     */
    public static final String[] characterNames = {
        "马尔斯"
    };

    // health, attack, defence, luck
    public static final String[] statNames = {
        "生命", "攻击", "防御", "幸运"
    };

    // [0] main gun, [1]..[3] special weapons
    public static final String[] weaponNames = {
        "主炮", "特殊武器一", "特殊武器二", "特殊武器三"
    };

    // the nine ores, GameState.ores[0..8]
    public static final String[] oreNames = {
        "矿石一", "矿石二", "矿石三", "矿石四", "矿石五",
        "矿石六", "矿石七", "矿石八", "矿石九"
    };

    /**
     * One description per ore, in the order of oreNames. Both arrays hold nine entries and share
     * the index into GameState.ores, so an ore added to one must be added to the other.
     */
    public static final String[] oreDescriptions = {
        "矿石一，击败敌人时可以得到，升级时消耗。",
        "矿石二，击败敌人时可以得到，升级时消耗。",
        "矿石三，击败敌人时可以得到，升级时消耗。",
        "矿石四，击败敌人时可以得到，升级时消耗。",
        "矿石五，击败敌人时可以得到，升级时消耗。",
        "矿石六，击败敌人时可以得到，升级时消耗。",
        "矿石七，击败敌人时可以得到，升级时消耗。",
        "矿石八，击败敌人时可以得到，升级时消耗。",
        "矿石九，击败敌人时可以得到，升级时消耗。"
    };

    // items by id 0..24, then the gem kinds (last 3 - id / 5), then the two empty-list messages
    public static final String[] gemNames = {
        "攻击宝石Lv1", "攻击宝石Lv2", "攻击宝石Lv3", "攻击宝石Lv4", "攻击宝石Lv5",
        "防御宝石Lv1", "防御宝石Lv2", "防御宝石Lv3", "防御宝石Lv4", "防御宝石Lv5",
        "生命宝石Lv1", "生命宝石Lv2", "生命宝石Lv3", "生命宝石Lv4", "生命宝石Lv5",
        "幸运宝石Lv1", "幸运宝石Lv2", "幸运宝石Lv3", "幸运宝石Lv4", "幸运宝石Lv5",
        "特殊物品一", "特殊物品二", "全能宝石", "特殊物品三", "特殊物品四",
        "幸运宝石", "生命宝石", "防御宝石", "攻击宝石", "没有可以合成的宝石",
        "没有物品"
    };

    // descriptions of the items by id
    public static final String[] dropDescriptions = {
        "装备后攻击+2。",
        "装备后攻击+4。",
        "装备后攻击+6。",
        "装备后攻击+8。",
        "装备后攻击+10。",
        "装备后防御+2%。",
        "装备后防御+4%。",
        "装备后防御+6%。",
        "装备后防御+8%。",
        "装备后防御+10%。",
        "装备后生命上限+20。",
        "装备后生命上限+40。",
        "装备后生命上限+60。",
        "装备后生命上限+80。",
        "装备后生命上限+100。",
        "装备后幸运+1。",
        "装备后幸运+2。",
        "装备后幸运+3。",
        "装备后幸运+4。",
        "装备后幸运+5。",
        "任务需要的物品。",
        "任务需要的物品。",
        "装备后攻击+10、防御+10%、生命上限+100、幸运+5。",
        "任务需要的物品。",
        "任务需要的物品。"
    };

    // panel titles and labels; [14 + i] the rows of the settings list
    public static final String[] infoLabels = {
        "名称", "数量", "舰船升级", "装备", "武器升级", "防御升级",
        "选择武器", "购买弹药", "", "购买", "弹药", "宝石合成",
        "合成", "已装备", "音量", "自动设定", "退出游戏"
    };

    // [2] not enough ores, [3] highest level reached
    public static final String[] hintTexts = {
        "", "", "资源不足", "已达到最高等级"
    };

    /**
     * Only index 9 carries text. The nine empty entries before it keep that index valid, so none
     * of them can be removed without moving it.
     */
    public static final String[] promptTexts = {
        "", "", "", "", "",
        "", "", "", "", "按5键确定"
    };

    // [0..2] state of a planet, [3 + i] the texts of the mails
    public static final String[] shopItemDescriptions = {
        "进行中", "已完成", "未开始", "第一封邮件。", "第二封邮件。",
        "第三封邮件。", "第四封邮件。", "第五封邮件。", "第六封邮件。", "第七封邮件。",
        "第八封邮件。", "第九封邮件。", "第十封邮件。", "第十一封邮件。", "第十二封邮件。",
        "第十三封邮件。", "第十四封邮件。", "第十五封邮件。", "第十六封邮件。", "第十七封邮件。"
    };

    // planets and senders of the mails
    public static final String[] planetNames = {
        "星球一", "星球二", "星球三", "星球四", "星球五", "星球六", "星球七", "星球八",
        "星球九", "星球十", "星球十一", "星球十二", "星球十三", "星球十四", "星球十五", "星球十六"
    };

    // what the script events (-7) and the NPCs say, by line number; then the SMS shop's lines
    public static final String[] dialogs = {
        "（对话0）",
        "（对话1）",
        "（对话2）",
        "（对话3）",
        "暂时没有新的消息。",
        "（对话5）",
        "（对话6）",
        "（对话7）",
        "（对话8）",
        "（对话9）",
        "（对话10）",
        "你得到了特殊武器，防御也提升了。",
        "特殊武器补充了10发弹药。",
        "（对话13）",
        "（对话14）",
        "（对话15）",
        "（对话16）",
        "（对话17）",
        "（对话18）",
        "（对话19）",
        "（对话20）",
        "（对话21）",
        "（对话22）",
        "（对话23）",
        "（对话24）",
        "（对话25）",
        "有新的邮件，请查看。",
        "（对话27）",
        "（对话28）",
        "（对话29）",
        "（对话30）",
        "（对话31）",
        "（对话32）",
        "（对话33）",
        "（对话34）",
        "（对话35）",
        "（对话36）",
        "（对话37）",
        "（对话38）",
        "（对话39）",
        "（对话40）",
        "（对话41）",
        "（对话42）",
        "（对话43）",
        "（对话44）",
        "（对话45）",
        "（对话46）",
        "（对话47）",
        "（对话48）",
        "（对话49）",
        "（对话50）",
        "（对话51）",
        "（对话52）",
        "（对话53）",
        "（对话54）",
        "（对话55）",
        "（对话56）",
        "（对话57）",
        "（对话58）",
        "（对话59）",
        "（对话60）",
        "（对话61）",
        "第二种特殊武器可以使用了。",
        "你交出了10个特殊物品二。",
        "（对话64）",
        "你交出了20个矿石五。",
        "（对话66）",
        "（对话67）",
        "（对话68）",
        "（对话69）",
        "（对话70）",
        "（对话71）",
        "（对话72）",
        "（对话73）",
        "（对话74）",
        "（对话75）",
        "（对话76）",
        "（对话77）",
        "发送一条短信购买10发弹药？（5键确定，右软键取消）",
        "短信发送失败，没有购买。",
        "购买成功，得到10发弹药。"
    };
}
