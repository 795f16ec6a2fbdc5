package com.orange.phone.resources;

/**
 * Android string resource ids; each field name carries the hex form of its own decimal value, so
 * the two must stay in step.
 */
public final class StringResourceIds {

    /**
     * 2131886152 is 0x7f120048, matching the suffix of the name; a changed value needs a renamed
     * field.
     */
    public static final int stringId7f120048 = 2131886152;

    public static final int stringId7f12008e = 2131886222;

    public static final int stringId7f1200ef = 2131886319;

    public static final int stringId7f120049 = 2131886153;

    public static final int stringId7f120095 = 2131886229;

    public static final int stringId7f1200f0 = 2131886320;

    public static final int stringId7f12004a = 2131886154;

    public static final int stringId7f12009d = 2131886237;

    public static final int stringId7f120104 = 2131886340;

    public static final int stringId7f12004b = 2131886155;

    public static final int stringId7f12009e = 2131886238;

    public static final int stringId7f120203 = 2131886595;

    public static final int stringId7f12004c = 2131886156;

    public static final int stringId7f1200a0 = 2131886240;

    public static final int stringId7f12032c = 2131886892;

    public static final int stringId7f12004d = 2131886157;

    public static final int stringId7f1200a1 = 2131886241;

    public static final int stringId7f120338 = 2131886904;

    public static final int stringId7f12004f = 2131886159;

    public static final int stringId7f1200a2 = 2131886242;

    public static final int stringId7f1203d4 = 2131887060;

    public static final int stringId7f120053 = 2131886163;

    public static final int stringId7f1200a6 = 2131886246;

    public static final int stringId7f120469 = 2131887209;

    public static final int stringId7f120054 = 2131886164;

    public static final int stringId7f1200a7 = 2131886247;

    public static final int stringId7f12046a = 2131887210;

    public static final int stringId7f120055 = 2131886165;

    public static final int stringId7f1200ab = 2131886251;

    public static final int stringId7f120554 = 2131887444;

    public static final int stringId7f120056 = 2131886166;

    public static final int stringId7f1200ac = 2131886252;

    public static final int stringId7f120555 = 2131887445;

    public static final int stringId7f120057 = 2131886167;

    public static final int stringId7f1200ad = 2131886253;

    public static final int stringId7f120593 = 2131887507;

    public static final int stringId7f120058 = 2131886168;

    public static final int stringId7f1200ae = 2131886254;

    public static final int stringId7f1205ff = 2131887615;

    public static final int stringId7f120059 = 2131886169;

    public static final int stringId7f1200af = 2131886255;

    public static final int stringId7f12005e = 2131886174;

    public static final int stringId7f1200b1 = 2131886257;

    public static final int stringId7f120061 = 2131886177;

    public static final int stringId7f1200b2 = 2131886258;

    public static final int stringId7f120062 = 2131886178;

    public static final int stringId7f1200b3 = 2131886259;

    public static final int stringId7f120063 = 2131886179;

    public static final int stringId7f1200b4 = 2131886260;

    public static final int stringId7f120064 = 2131886180;

    public static final int stringId7f1200b5 = 2131886261;

    public static final int stringId7f120065 = 2131886181;

    public static final int stringId7f1200ba = 2131886266;

    public static final int stringId7f120067 = 2131886183;

    public static final int stringId7f1200bb = 2131886267;

    public static final int stringId7f120068 = 2131886184;

    public static final int stringId7f1200bc = 2131886268;

    public static final int stringId7f120069 = 2131886185;

    public static final int stringId7f1200bd = 2131886269;

    public static final int stringId7f12006a = 2131886186;

    public static final int stringId7f1200be = 2131886270;

    public static final int stringId7f12006b = 2131886187;

    public static final int stringId7f1200bf = 2131886271;

    public static final int stringId7f12006c = 2131886188;

    public static final int stringId7f1200c0 = 2131886272;

    /**
     * Ordering here is not numeric, so look fields up by name rather than by position.
     */
    public static final int stringId7f12002b = 2131886123;

    public static final int stringId7f12006d = 2131886189;

    public static final int stringId7f1200c1 = 2131886273;

    public static final int stringId7f12002d = 2131886125;

    public static final int stringId7f12006f = 2131886191;

    public static final int stringId7f1200c2 = 2131886274;

    public static final int stringId7f12002e = 2131886126;

    public static final int stringId7f120070 = 2131886192;

    public static final int stringId7f1200c3 = 2131886275;

    public static final int stringId7f12002f = 2131886127;

    public static final int stringId7f120071 = 2131886193;

    public static final int stringId7f1200c5 = 2131886277;

    public static final int stringId7f120030 = 2131886128;

    public static final int stringId7f120072 = 2131886194;

    public static final int stringId7f1200c6 = 2131886278;

    public static final int stringId7f120031 = 2131886129;

    public static final int stringId7f120073 = 2131886195;

    public static final int stringId7f1200c8 = 2131886280;

    public static final int stringId7f120032 = 2131886130;

    public static final int stringId7f120074 = 2131886196;

    public static final int stringId7f1200c9 = 2131886281;

    public static final int stringId7f120033 = 2131886131;

    public static final int stringId7f120075 = 2131886197;

    public static final int stringId7f1200ca = 2131886282;

    public static final int stringId7f120034 = 2131886132;

    public static final int stringId7f120076 = 2131886198;

    public static final int stringId7f1200cb = 2131886283;

    public static final int stringId7f120035 = 2131886133;

    public static final int stringId7f120077 = 2131886199;

    public static final int stringId7f1200cc = 2131886284;

    public static final int stringId7f120036 = 2131886134;

    public static final int stringId7f120078 = 2131886200;

    public static final int stringId7f1200cd = 2131886285;

    public static final int stringId7f120037 = 2131886135;

    public static final int stringId7f120079 = 2131886201;

    public static final int stringId7f1200ce = 2131886286;

    public static final int stringId7f120038 = 2131886136;

    public static final int stringId7f12007a = 2131886202;

    public static final int stringId7f1200cf = 2131886287;

    public static final int stringId7f120039 = 2131886137;

    public static final int stringId7f12007b = 2131886203;

    public static final int stringId7f1200d0 = 2131886288;

    public static final int stringId7f12003a = 2131886138;

    public static final int stringId7f12007c = 2131886204;

    public static final int stringId7f1200d6 = 2131886294;

    public static final int stringId7f12003b = 2131886139;

    public static final int stringId7f12007d = 2131886205;

    public static final int stringId7f1200d7 = 2131886295;

    public static final int stringId7f12003c = 2131886140;

    public static final int stringId7f12007e = 2131886206;

    public static final int stringId7f1200de = 2131886302;

    public static final int stringId7f12003d = 2131886141;

    public static final int stringId7f120081 = 2131886209;

    public static final int stringId7f1200df = 2131886303;

    public static final int stringId7f12003e = 2131886142;

    public static final int stringId7f120082 = 2131886210;

    public static final int stringId7f1200e1 = 2131886305;

    public static final int stringId7f12003f = 2131886143;

    public static final int stringId7f120085 = 2131886213;

    public static final int stringId7f1200e2 = 2131886306;

    public static final int stringId7f120040 = 2131886144;

    public static final int stringId7f120086 = 2131886214;

    public static final int stringId7f1200e3 = 2131886307;

    public static final int stringId7f120043 = 2131886147;

    public static final int stringId7f120087 = 2131886215;

    public static final int stringId7f1200e4 = 2131886308;

    public static final int stringId7f120044 = 2131886148;

    public static final int stringId7f120088 = 2131886216;

    public static final int stringId7f1200e5 = 2131886309;

    public static final int stringId7f120045 = 2131886149;

    public static final int stringId7f12008a = 2131886218;

    public static final int stringId7f1200e8 = 2131886312;

    public static final int stringId7f120046 = 2131886150;

    public static final int stringId7f12008b = 2131886219;

    public static final int stringId7f1200eb = 2131886315;

    public static final int stringId7f120047 = 2131886151;

    public static final int stringId7f12008c = 2131886220;

    public static final int stringId7f1200ec = 2131886316;
}
