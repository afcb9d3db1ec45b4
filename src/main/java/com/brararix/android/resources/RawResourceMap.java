/*
 * Holds two fixed lookup tables from hyphenated string keys to resource IDs and answers the two
 * MusicResolver queries from them. getDefaultMusicId looks up a Descriptor's getId() in the
 * primary table, while getMusicResourceId looks up an ItemInfo's getKey() in the secondary table.
 * Neither method consults the other table, so a key held only in one table is not found through
 * the other method. Both tables are filled in the constructor and then wrapped read-only, so the
 * only order required is construction before lookup. A null argument or an unmatched key yields
 * null rather than an exception.
 */
package com.brararix.android.resources;

import app.content.Descriptor;

import app.content.ItemInfo;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Maps string IDs to Android raw resource IDs.
 */
@SuppressWarnings("WeakerAccess")
public class RawResourceMap implements MusicResolver {

    /**
     * Primary table of 175 entries, read only by getDefaultMusicId. It is assigned once in the
     * constructor to a read-only view, so any put, remove or clear through this field throws
     * UnsupportedOperationException instead of changing the mapping.
     */
    private final Map<String, Integer> primaryIds;
    /**
     * Secondary table of 11 entries, read only by getMusicResourceId. Lookups here are independent
     * of primaryIds: a key that appears only in this table resolves through getMusicResourceId
     * alone, and the same rule holds the other way round.
     */
    private final Map<String, Integer> secondaryIds;

    /**
     * Builds both tables entry by entry, then publishes them through the final fields. It takes no
     * arguments, so every instance ends up with the same contents, but each new instance repeats
     * all 186 puts and keeps its own pair of maps. Code that creates many instances pays that cost
     * each time rather than sharing one table.
     */
    public RawResourceMap() {
        // Mutable working map, filled below and afterwards reachable only through the unmodifiable
        // view. With HashMap's default capacity of 16 and load factor 0.75, the 175 primary
        // entries push the table through resizes on the 13th, 25th, 49th and 97th insertions,
        // ending with 256 buckets and a threshold of 192.
        Map<String, Integer> primary = new HashMap<String, Integer>();
        // Working map for the secondary table. Its 11 entries stay below the default resize
        // threshold of 12, so this map is never rehashed while it is filled.
        Map<String, Integer> secondary = new HashMap<String, Integer>();

        // Entries pair a key string with a resource field named after it, with hyphens turned to
        // underscores and an s prefix: bf2a0e54-4948-... pairs with sbf2a0e54_4948_.... Keys are
        // matched by String.equals, so case, hyphens and surrounding whitespace in a looked-up id
        // must match these literals exactly. If a key were listed twice, HashMap.put would keep
        // only the later value with no warning. A field reference that does not exist fails at
        // compile time, not at runtime.
        primary.put("bf2a0e54-4948-49e0-af8a-9c2b90f7172a", com.brararix.android.R.raw.sbf2a0e54_4948_49e0_af8a_9c2b90f7172a);
        primary.put("a66d068c-ed05-4d7e-baef-006e6afadbb4", com.brararix.android.R.raw.sa66d068c_ed05_4d7e_baef_006e6afadbb4);
        primary.put("61cfe173-ae23-4f86-a9bc-671f6f972e33", com.brararix.android.R.raw.s61cfe173_ae23_4f86_a9bc_671f6f972e33);
        primary.put("17cd2ed4-6723-41dc-9293-a92e415ba93c", com.brararix.android.R.raw.s17cd2ed4_6723_41dc_9293_a92e415ba93c);
        primary.put("f89eae23-a31b-44be-820c-1c9e381c2a4d", com.brararix.android.R.raw.sf89eae23_a31b_44be_820c_1c9e381c2a4d);
        primary.put("9eacbc5d-9d3c-43bf-ae63-180a9217e2ed", com.brararix.android.R.raw.s9eacbc5d_9d3c_43bf_ae63_180a9217e2ed);
        primary.put("992ac035-6116-471c-a826-86aab7b55659", com.brararix.android.R.raw.s992ac035_6116_471c_a826_86aab7b55659);
        primary.put("1c9a6fc2-5768-4ceb-872d-fc1ae156a60c", com.brararix.android.R.raw.s1c9a6fc2_5768_4ceb_872d_fc1ae156a60c);
        primary.put("04ba73c7-1e0e-4639-a8f4-09d90e9cd2aa", com.brararix.android.R.raw.s04ba73c7_1e0e_4639_a8f4_09d90e9cd2aa);
        primary.put("c8504a65-d426-4a26-8c28-0649c3e99a6f", com.brararix.android.R.raw.sc8504a65_d426_4a26_8c28_0649c3e99a6f);
        primary.put("a3eb32d1-8819-4401-88d3-b55090e38c14", com.brararix.android.R.raw.sa3eb32d1_8819_4401_88d3_b55090e38c14);
        primary.put("b82fdd69-518b-41c1-b0ab-0da9dca8439f", com.brararix.android.R.raw.sb82fdd69_518b_41c1_b0ab_0da9dca8439f);
        primary.put("73705ce3-f0cc-4bd4-9681-8f800774439e", com.brararix.android.R.raw.s73705ce3_f0cc_4bd4_9681_8f800774439e);
        primary.put("4a9014c0-b927-48b4-964e-07a52ed71a5e", com.brararix.android.R.raw.s4a9014c0_b927_48b4_964e_07a52ed71a5e);
        primary.put("7695ec65-e62f-45cd-8f36-0dd408d08d30", com.brararix.android.R.raw.s7695ec65_e62f_45cd_8f36_0dd408d08d30);
        primary.put("85a41d9c-5dd9-4839-a570-3e9ddd67e797", com.brararix.android.R.raw.s85a41d9c_5dd9_4839_a570_3e9ddd67e797);
        primary.put("e6216a2a-33a1-4119-a44e-bfe079fe9ad0", com.brararix.android.R.raw.se6216a2a_33a1_4119_a44e_bfe079fe9ad0);
        primary.put("6d064242-9857-4a0d-a4d1-78d3a1d4bdf3", com.brararix.android.R.raw.s6d064242_9857_4a0d_a4d1_78d3a1d4bdf3);
        primary.put("d797673b-6dd5-4c35-b7b8-64f373217283", com.brararix.android.R.raw.sd797673b_6dd5_4c35_b7b8_64f373217283);
        primary.put("ec6c4e09-dad6-4d1f-98ea-323ce01ad583", com.brararix.android.R.raw.sec6c4e09_dad6_4d1f_98ea_323ce01ad583);
        primary.put("0f49af78-b6a6-4cd8-953d-d8805d0a68e6", com.brararix.android.R.raw.s0f49af78_b6a6_4cd8_953d_d8805d0a68e6);
        primary.put("58feee8c-d00d-4d49-85fc-1e26cf3d1b41", com.brararix.android.R.raw.s58feee8c_d00d_4d49_85fc_1e26cf3d1b41);
        primary.put("7e88a9a0-c13f-4315-a8f2-3e7702345c8f", com.brararix.android.R.raw.s7e88a9a0_c13f_4315_a8f2_3e7702345c8f);
        primary.put("994d5e7a-27b0-40f9-8ad7-73b484a17204", com.brararix.android.R.raw.s994d5e7a_27b0_40f9_8ad7_73b484a17204);
        primary.put("b67cb233-6369-4fe2-9a24-9762fc71a6fa", com.brararix.android.R.raw.sb67cb233_6369_4fe2_9a24_9762fc71a6fa);
        primary.put("792884b4-4e2d-4826-a463-aa467d286211", com.brararix.android.R.raw.s792884b4_4e2d_4826_a463_aa467d286211);
        primary.put("6dea87f8-5691-4365-8727-03a4add6e15b", com.brararix.android.R.raw.s6dea87f8_5691_4365_8727_03a4add6e15b);
        primary.put("936b9647-7687-42f4-83d6-4e60c00ef2ca", com.brararix.android.R.raw.s936b9647_7687_42f4_83d6_4e60c00ef2ca);
        primary.put("c35ad177-a6f5-468d-a4b2-33aaa2b39944", com.brararix.android.R.raw.sc35ad177_a6f5_468d_a4b2_33aaa2b39944);
        primary.put("700118a8-2406-4e64-83c6-533e4c8c1fe3", com.brararix.android.R.raw.s700118a8_2406_4e64_83c6_533e4c8c1fe3);
        primary.put("a6fd628e-fe44-40e0-a4e1-e4bdc5029a16", com.brararix.android.R.raw.sa6fd628e_fe44_40e0_a4e1_e4bdc5029a16);
        primary.put("5d78be5a-7457-474f-864e-ddcac72f2381", com.brararix.android.R.raw.s5d78be5a_7457_474f_864e_ddcac72f2381);
        primary.put("b33ad22b-3326-401c-8852-d2e74aac0982", com.brararix.android.R.raw.sb33ad22b_3326_401c_8852_d2e74aac0982);
        primary.put("88bd5319-e081-4421-ac74-e6d65817e2ce", com.brararix.android.R.raw.s88bd5319_e081_4421_ac74_e6d65817e2ce);
        primary.put("d4384009-f899-444b-aae0-d20ff172cf1b", com.brararix.android.R.raw.sd4384009_f899_444b_aae0_d20ff172cf1b);
        primary.put("236af339-7cef-4014-8dd9-a536a27b847c", com.brararix.android.R.raw.s236af339_7cef_4014_8dd9_a536a27b847c);
        primary.put("31261c7c-7877-4f93-9e80-4b9fd1021005", com.brararix.android.R.raw.s31261c7c_7877_4f93_9e80_4b9fd1021005);
        primary.put("2ab8de1c-f03c-473b-af95-70abd17b84d0", com.brararix.android.R.raw.s2ab8de1c_f03c_473b_af95_70abd17b84d0);
        primary.put("cf77e147-12e8-425f-83f8-3d9e1c81d2b6", com.brararix.android.R.raw.scf77e147_12e8_425f_83f8_3d9e1c81d2b6);
        primary.put("77a635b5-c5d2-4f10-be90-ab87cb8688ee", com.brararix.android.R.raw.s77a635b5_c5d2_4f10_be90_ab87cb8688ee);
        primary.put("245ccbbe-3b3a-4d33-b39f-8eec80ce5625", com.brararix.android.R.raw.s245ccbbe_3b3a_4d33_b39f_8eec80ce5625);
        primary.put("e31a39ad-bb19-4410-8094-0c7082dd2d10", com.brararix.android.R.raw.se31a39ad_bb19_4410_8094_0c7082dd2d10);
        primary.put("c4958830-a0ed-4a39-9872-a1dc9a4c56db", com.brararix.android.R.raw.sc4958830_a0ed_4a39_9872_a1dc9a4c56db);
        primary.put("ef07196a-c692-4eb8-abf3-9cd83b0d9601", com.brararix.android.R.raw.sef07196a_c692_4eb8_abf3_9cd83b0d9601);
        primary.put("68c6536c-5a42-4298-bc4a-aa0346e2f7a1", com.brararix.android.R.raw.s68c6536c_5a42_4298_bc4a_aa0346e2f7a1);
        primary.put("8bfb55ac-65c7-4781-8d7d-86e00f673a57", com.brararix.android.R.raw.s8bfb55ac_65c7_4781_8d7d_86e00f673a57);
        primary.put("1e686419-2881-4147-87b8-f62cbfe346e2", com.brararix.android.R.raw.s1e686419_2881_4147_87b8_f62cbfe346e2);
        primary.put("7f500499-3445-42ee-bdf3-0ee751aff481", com.brararix.android.R.raw.s7f500499_3445_42ee_bdf3_0ee751aff481);
        primary.put("909ede02-bff7-4da6-a41a-ced68cd04dcc", com.brararix.android.R.raw.s909ede02_bff7_4da6_a41a_ced68cd04dcc);
        primary.put("72c4eabc-5e00-4057-acf4-8d71cf0acc36", com.brararix.android.R.raw.s72c4eabc_5e00_4057_acf4_8d71cf0acc36);
        primary.put("9a46324b-5c59-4d84-8ab3-3d7703f13ea8", com.brararix.android.R.raw.s9a46324b_5c59_4d84_8ab3_3d7703f13ea8);
        primary.put("8a215ddf-02a6-43e2-974a-17ccb95ab347", com.brararix.android.R.raw.s8a215ddf_02a6_43e2_974a_17ccb95ab347);
        primary.put("ee48a3f8-8459-4ed9-9441-846294c924b7", com.brararix.android.R.raw.see48a3f8_8459_4ed9_9441_846294c924b7);
        primary.put("8bec033c-ae85-400f-802f-30bac70d7052", com.brararix.android.R.raw.s8bec033c_ae85_400f_802f_30bac70d7052);
        primary.put("27c00da3-48df-4756-84e5-20976414dcf5", com.brararix.android.R.raw.s27c00da3_48df_4756_84e5_20976414dcf5);
        primary.put("dbf05468-cf1f-49c9-a129-1064173e0279", com.brararix.android.R.raw.sdbf05468_cf1f_49c9_a129_1064173e0279);
        primary.put("50a1cffa-841c-4ece-be9a-aac8aa1c2af5", com.brararix.android.R.raw.s50a1cffa_841c_4ece_be9a_aac8aa1c2af5);
        primary.put("00beedae-08df-49c4-91a7-881a16a9c103", com.brararix.android.R.raw.s00beedae_08df_49c4_91a7_881a16a9c103);
        primary.put("cceb8cd9-f04e-4570-9dca-9ccdf2050056", com.brararix.android.R.raw.scceb8cd9_f04e_4570_9dca_9ccdf2050056);
        primary.put("fe7837be-fae5-4795-b004-08f54b730658", com.brararix.android.R.raw.sfe7837be_fae5_4795_b004_08f54b730658);
        primary.put("fa8cad53-2b5d-47de-9641-25b69e7ebe0d", com.brararix.android.R.raw.sfa8cad53_2b5d_47de_9641_25b69e7ebe0d);
        primary.put("490a4aec-408b-4a2c-bda0-5e0077d2f1f9", com.brararix.android.R.raw.s490a4aec_408b_4a2c_bda0_5e0077d2f1f9);
        primary.put("f65e4a19-24f5-40aa-9b20-31fa198622c3", com.brararix.android.R.raw.sf65e4a19_24f5_40aa_9b20_31fa198622c3);
        primary.put("69486828-1dad-4144-97d0-7dddf224a153", com.brararix.android.R.raw.s69486828_1dad_4144_97d0_7dddf224a153);
        primary.put("68072517-7f43-4e45-81e7-93ad51f8e739", com.brararix.android.R.raw.s68072517_7f43_4e45_81e7_93ad51f8e739);
        primary.put("6fab6245-2587-489f-b377-e72188bafef4", com.brararix.android.R.raw.s6fab6245_2587_489f_b377_e72188bafef4);
        primary.put("a2d1b25d-af55-4e13-9cf6-17ee78e4ac54", com.brararix.android.R.raw.sa2d1b25d_af55_4e13_9cf6_17ee78e4ac54);
        primary.put("f2d94128-a1f6-4694-b008-ecf0e7335f4c", com.brararix.android.R.raw.sf2d94128_a1f6_4694_b008_ecf0e7335f4c);
        primary.put("8e0c7614-b6b9-40cd-acc1-cbb58a31068b", com.brararix.android.R.raw.s8e0c7614_b6b9_40cd_acc1_cbb58a31068b);
        primary.put("0e19d1c6-6fd9-463c-93a9-b9cfcf4649a3", com.brararix.android.R.raw.s0e19d1c6_6fd9_463c_93a9_b9cfcf4649a3);
        primary.put("c018eed0-e337-4bac-87e7-7bae9a11e473", com.brararix.android.R.raw.sc018eed0_e337_4bac_87e7_7bae9a11e473);
        primary.put("ae1c5f60-c013-4ba2-a2f2-f888f0274abe", com.brararix.android.R.raw.sae1c5f60_c013_4ba2_a2f2_f888f0274abe);
        primary.put("1e8a2368-d9b4-469f-8a99-ef27a8293ef4", com.brararix.android.R.raw.s1e8a2368_d9b4_469f_8a99_ef27a8293ef4);
        primary.put("3eb39478-d79a-419d-b0a9-4ae5c64a54a6", com.brararix.android.R.raw.s3eb39478_d79a_419d_b0a9_4ae5c64a54a6);
        primary.put("c3a50384-a923-4653-9629-6d384d456781", com.brararix.android.R.raw.sc3a50384_a923_4653_9629_6d384d456781);
        primary.put("2768b116-00da-44b2-bf6c-b031f4fea958", com.brararix.android.R.raw.s2768b116_00da_44b2_bf6c_b031f4fea958);
        primary.put("d72f2e52-7e78-433e-b03c-27eac8c9e613", com.brararix.android.R.raw.sd72f2e52_7e78_433e_b03c_27eac8c9e613);
        primary.put("0561e497-9602-46dc-889f-2a6206faaec2", com.brararix.android.R.raw.s0561e497_9602_46dc_889f_2a6206faaec2);
        primary.put("fa9d8454-d0dd-40e4-a4bd-483fa73b5a9f", com.brararix.android.R.raw.sfa9d8454_d0dd_40e4_a4bd_483fa73b5a9f);
        primary.put("66f97e14-a1aa-4ebd-88ce-9ad2d521163d", com.brararix.android.R.raw.s66f97e14_a1aa_4ebd_88ce_9ad2d521163d);
        primary.put("cae0220e-b8ef-4718-8527-0d5e0a620f99", com.brararix.android.R.raw.scae0220e_b8ef_4718_8527_0d5e0a620f99);
        primary.put("c6e2fab7-4312-4205-af4f-22f67599144a", com.brararix.android.R.raw.sc6e2fab7_4312_4205_af4f_22f67599144a);
        primary.put("78c7bbfb-8ef9-402e-ae92-be1ce2469e84", com.brararix.android.R.raw.s78c7bbfb_8ef9_402e_ae92_be1ce2469e84);
        primary.put("73c3da39-e5d2-4e08-a8e6-6aca976789b7", com.brararix.android.R.raw.s73c3da39_e5d2_4e08_a8e6_6aca976789b7);
        primary.put("0a26efbd-7f8a-49e4-bbb1-9cca00c80251", com.brararix.android.R.raw.s0a26efbd_7f8a_49e4_bbb1_9cca00c80251);
        primary.put("1e2a66fd-dffb-4f8b-8de7-6ccf9e77ff80", com.brararix.android.R.raw.s1e2a66fd_dffb_4f8b_8de7_6ccf9e77ff80);
        primary.put("fcc132ee-26dd-4b41-b11a-890fd71c1ea6", com.brararix.android.R.raw.sfcc132ee_26dd_4b41_b11a_890fd71c1ea6);
        primary.put("8204c7bc-1b6a-4a59-b85e-efd8a2a6203d", com.brararix.android.R.raw.s8204c7bc_1b6a_4a59_b85e_efd8a2a6203d);
        primary.put("9185a012-c6ca-4890-9162-b14e01fed600", com.brararix.android.R.raw.s9185a012_c6ca_4890_9162_b14e01fed600);
        primary.put("057409fe-3bd4-4b43-aef3-948990d505cc", com.brararix.android.R.raw.s057409fe_3bd4_4b43_aef3_948990d505cc);
        primary.put("da1e28d8-4e9a-4f4e-812d-a8bc1acb3c0c", com.brararix.android.R.raw.sda1e28d8_4e9a_4f4e_812d_a8bc1acb3c0c);
        primary.put("0a800c82-3606-4a1e-ab10-e89a2ddfa0bf", com.brararix.android.R.raw.s0a800c82_3606_4a1e_ab10_e89a2ddfa0bf);
        primary.put("b4810051-f9a2-463b-905d-587c264472df", com.brararix.android.R.raw.sb4810051_f9a2_463b_905d_587c264472df);
        primary.put("b56a8078-44f8-4ae2-8d38-5be7720f71c1", com.brararix.android.R.raw.sb56a8078_44f8_4ae2_8d38_5be7720f71c1);
        primary.put("86cc56fc-2f4f-4a5a-b4dd-24fe86b89704", com.brararix.android.R.raw.s86cc56fc_2f4f_4a5a_b4dd_24fe86b89704);
        primary.put("1267028a-a0b3-4a70-9be4-a8ee0cf8fd8e", com.brararix.android.R.raw.s1267028a_a0b3_4a70_9be4_a8ee0cf8fd8e);
        primary.put("eb301a19-1806-44fb-aa5d-72ff71a3641f", com.brararix.android.R.raw.seb301a19_1806_44fb_aa5d_72ff71a3641f);
        primary.put("b82f7f1f-037f-412b-aa30-87288fea3ade", com.brararix.android.R.raw.sb82f7f1f_037f_412b_aa30_87288fea3ade);
        primary.put("6d23e933-763c-470d-bc7a-5c5be184cf54", com.brararix.android.R.raw.s6d23e933_763c_470d_bc7a_5c5be184cf54);
        primary.put("83a25fa2-b89a-4659-be2f-05688c7ec2d1", com.brararix.android.R.raw.s83a25fa2_b89a_4659_be2f_05688c7ec2d1);
        primary.put("bf259ee4-58e7-4904-b394-16a6eebf6278", com.brararix.android.R.raw.sbf259ee4_58e7_4904_b394_16a6eebf6278);
        primary.put("58196afa-1138-49c1-a20f-8739e2229269", com.brararix.android.R.raw.s58196afa_1138_49c1_a20f_8739e2229269);
        primary.put("b24a42d6-5f8e-409c-8db8-05acdbe0e0d4", com.brararix.android.R.raw.sb24a42d6_5f8e_409c_8db8_05acdbe0e0d4);
        primary.put("cd9ccad1-acc2-4dbc-8db1-e06a3d780f04", com.brararix.android.R.raw.scd9ccad1_acc2_4dbc_8db1_e06a3d780f04);
        primary.put("f281e042-b086-4511-af01-3db62ae3e5da", com.brararix.android.R.raw.sf281e042_b086_4511_af01_3db62ae3e5da);
        primary.put("baeba68d-6cfd-4b07-bbcb-ae7f99c744ae", com.brararix.android.R.raw.sbaeba68d_6cfd_4b07_bbcb_ae7f99c744ae);
        primary.put("f1902489-389c-4152-a94a-be3e30c5b86c", com.brararix.android.R.raw.sf1902489_389c_4152_a94a_be3e30c5b86c);
        primary.put("1a230c67-ff72-431d-b600-1eaf7909f569", com.brararix.android.R.raw.s1a230c67_ff72_431d_b600_1eaf7909f569);
        primary.put("abad3615-2777-41c4-ab5b-4ff13b2fca4d", com.brararix.android.R.raw.sabad3615_2777_41c4_ab5b_4ff13b2fca4d);
        primary.put("96280144-cbf0-4ea1-ac8c-317fe3c94534", com.brararix.android.R.raw.s96280144_cbf0_4ea1_ac8c_317fe3c94534);
        primary.put("0bb9ebdd-3cc8-413a-8b80-4cfb5c61b681", com.brararix.android.R.raw.s0bb9ebdd_3cc8_413a_8b80_4cfb5c61b681);
        primary.put("1af41b3a-88b3-43e2-8939-b01b64a91564", com.brararix.android.R.raw.s1af41b3a_88b3_43e2_8939_b01b64a91564);
        primary.put("716b6452-39ec-4499-a65a-c1cc6b42b3e1", com.brararix.android.R.raw.s716b6452_39ec_4499_a65a_c1cc6b42b3e1);
        primary.put("7da08e99-3bbd-44fd-af51-a9701a75ec5c", com.brararix.android.R.raw.s7da08e99_3bbd_44fd_af51_a9701a75ec5c);
        primary.put("b789e9a4-8475-4d4b-aad1-da014b1ec465", com.brararix.android.R.raw.sb789e9a4_8475_4d4b_aad1_da014b1ec465);
        primary.put("a16cf2bb-6870-47b5-b2f1-ede21963b628", com.brararix.android.R.raw.sa16cf2bb_6870_47b5_b2f1_ede21963b628);
        primary.put("c43e05b3-1c06-4525-9b94-1611b5e30691", com.brararix.android.R.raw.sc43e05b3_1c06_4525_9b94_1611b5e30691);
        primary.put("d3ebeef7-42fa-4f35-9f0a-514fb715bc2e", com.brararix.android.R.raw.sd3ebeef7_42fa_4f35_9f0a_514fb715bc2e);
        primary.put("f24e11fc-c817-459f-9b14-fa8e8a3e5329", com.brararix.android.R.raw.sf24e11fc_c817_459f_9b14_fa8e8a3e5329);
        primary.put("2ce2ed27-f6f7-4807-bf1e-4024ae58c52a", com.brararix.android.R.raw.s2ce2ed27_f6f7_4807_bf1e_4024ae58c52a);
        primary.put("9bfc4b96-1e1a-41d8-b58f-370781f4663b", com.brararix.android.R.raw.s9bfc4b96_1e1a_41d8_b58f_370781f4663b);
        primary.put("664665c8-b02c-4220-8c6c-6abf9e280348", com.brararix.android.R.raw.s664665c8_b02c_4220_8c6c_6abf9e280348);
        primary.put("ab130d36-0c19-4348-818d-0dd727bb1e15", com.brararix.android.R.raw.sab130d36_0c19_4348_818d_0dd727bb1e15);
        primary.put("ecf9123f-5317-4804-89f4-88a779e7c33a", com.brararix.android.R.raw.secf9123f_5317_4804_89f4_88a779e7c33a);
        primary.put("6020de0a-b8a0-40dd-9d27-05dca42625bd", com.brararix.android.R.raw.s6020de0a_b8a0_40dd_9d27_05dca42625bd);
        primary.put("8de91193-a974-4b28-9ac2-5c53e6198a8e", com.brararix.android.R.raw.s8de91193_a974_4b28_9ac2_5c53e6198a8e);
        primary.put("bb444969-1e2e-4699-aca1-16a7fbfe57be", com.brararix.android.R.raw.sbb444969_1e2e_4699_aca1_16a7fbfe57be);
        primary.put("d8641ad8-6f01-42d4-a673-718a5c5f8e81", com.brararix.android.R.raw.sd8641ad8_6f01_42d4_a673_718a5c5f8e81);
        primary.put("8270e49f-dece-424e-9432-91dcea26ba76", com.brararix.android.R.raw.s8270e49f_dece_424e_9432_91dcea26ba76);
        primary.put("8f8d1bcc-6508-4b99-96f2-0dfdca366bfb", com.brararix.android.R.raw.s8f8d1bcc_6508_4b99_96f2_0dfdca366bfb);
        primary.put("a7ca64d1-5764-493f-b004-4b730df84b33", com.brararix.android.R.raw.sa7ca64d1_5764_493f_b004_4b730df84b33);
        primary.put("59f5a5b5-f65e-412e-a0cd-79d22d1aa1dd", com.brararix.android.R.raw.s59f5a5b5_f65e_412e_a0cd_79d22d1aa1dd);
        primary.put("98875721-9508-47a7-9692-a8c26c5e5f88", com.brararix.android.R.raw.s98875721_9508_47a7_9692_a8c26c5e5f88);
        primary.put("f8edb827-249c-4989-aab4-12357d38a6fd", com.brararix.android.R.raw.sf8edb827_249c_4989_aab4_12357d38a6fd);
        primary.put("4534da31-38fe-4a37-8921-09276eaa3852", com.brararix.android.R.raw.s4534da31_38fe_4a37_8921_09276eaa3852);
        primary.put("5e4a32c8-55ba-43ba-8372-0202f1f97e44", com.brararix.android.R.raw.s5e4a32c8_55ba_43ba_8372_0202f1f97e44);
        primary.put("85569312-ad9d-4c6d-ac78-af2fc1cab038", com.brararix.android.R.raw.s85569312_ad9d_4c6d_ac78_af2fc1cab038);
        primary.put("08a37ee8-453a-4d7f-9fa1-938db65e0ef9", com.brararix.android.R.raw.s08a37ee8_453a_4d7f_9fa1_938db65e0ef9);
        primary.put("eb248036-1445-44e7-8206-4dbbdd83c670", com.brararix.android.R.raw.seb248036_1445_44e7_8206_4dbbdd83c670);
        primary.put("ece2d2ee-e2d4-42d1-93f7-3da8d6e6cb12", com.brararix.android.R.raw.sece2d2ee_e2d4_42d1_93f7_3da8d6e6cb12);
        primary.put("d6fdd819-d4e4-46fa-b2f8-99c8289bb79a", com.brararix.android.R.raw.sd6fdd819_d4e4_46fa_b2f8_99c8289bb79a);
        primary.put("9ecf744f-6eea-414b-bff9-7ee95c8322ae", com.brararix.android.R.raw.s9ecf744f_6eea_414b_bff9_7ee95c8322ae);
        primary.put("a6c2b70d-09f2-4a66-a4d3-65e134477948", com.brararix.android.R.raw.sa6c2b70d_09f2_4a66_a4d3_65e134477948);
        primary.put("4e404ef1-db4e-429a-b19f-5b75aa79dc79", com.brararix.android.R.raw.s4e404ef1_db4e_429a_b19f_5b75aa79dc79);
        primary.put("c19c5e10-d900-48b3-8ce4-9206e905be05", com.brararix.android.R.raw.sc19c5e10_d900_48b3_8ce4_9206e905be05);
        primary.put("20388cf4-8f3b-4491-b837-2ffad2afb6d4", com.brararix.android.R.raw.s20388cf4_8f3b_4491_b837_2ffad2afb6d4);
        primary.put("de1b57f0-7410-4997-a382-47dfecfd3aa2", com.brararix.android.R.raw.sde1b57f0_7410_4997_a382_47dfecfd3aa2);
        primary.put("7ab3a8db-fe7e-46a4-bb79-36ee7a1f380b", com.brararix.android.R.raw.s7ab3a8db_fe7e_46a4_bb79_36ee7a1f380b);
        primary.put("3a00611f-1712-468a-817d-8802f52b92cf", com.brararix.android.R.raw.s3a00611f_1712_468a_817d_8802f52b92cf);
        primary.put("a58becaa-d406-4b20-8ef9-8348ac154298", com.brararix.android.R.raw.sa58becaa_d406_4b20_8ef9_8348ac154298);
        primary.put("dfe86553-f821-4b18-8125-4c9a8793adab", com.brararix.android.R.raw.sdfe86553_f821_4b18_8125_4c9a8793adab);
        primary.put("09274652-18e9-4603-91de-e96d686f5641", com.brararix.android.R.raw.s09274652_18e9_4603_91de_e96d686f5641);
        primary.put("161553a3-c449-4691-9baa-583c294bcf2c", com.brararix.android.R.raw.s161553a3_c449_4691_9baa_583c294bcf2c);
        primary.put("1bc42c03-4604-4738-9162-ed3e2badc94e", com.brararix.android.R.raw.s1bc42c03_4604_4738_9162_ed3e2badc94e);
        primary.put("993560f3-48c9-4b4b-905e-cd3b6bf81255", com.brararix.android.R.raw.s993560f3_48c9_4b4b_905e_cd3b6bf81255);
        primary.put("96c6f7c5-c9da-4e83-a45b-a4a93f6e0e16", com.brararix.android.R.raw.s96c6f7c5_c9da_4e83_a45b_a4a93f6e0e16);
        primary.put("10b418fa-f445-4d53-b453-8bf4cf3ace6f", com.brararix.android.R.raw.s10b418fa_f445_4d53_b453_8bf4cf3ace6f);
        primary.put("c272dc08-4aee-4473-aa11-55d3334f0fe5", com.brararix.android.R.raw.sc272dc08_4aee_4473_aa11_55d3334f0fe5);
        primary.put("2b9bd285-84fd-42b6-b761-8b67b6ac6654", com.brararix.android.R.raw.s2b9bd285_84fd_42b6_b761_8b67b6ac6654);
        primary.put("2ad96a44-9ea0-49b6-bfae-2d385326ce42", com.brararix.android.R.raw.s2ad96a44_9ea0_49b6_bfae_2d385326ce42);
        primary.put("5b05ce9c-4160-4045-998b-6f9938901c59", com.brararix.android.R.raw.s5b05ce9c_4160_4045_998b_6f9938901c59);
        primary.put("ac4492c8-39cf-41ca-a982-f12b2602e3ca", com.brararix.android.R.raw.sac4492c8_39cf_41ca_a982_f12b2602e3ca);
        primary.put("018dcfca-515e-4b83-940b-85103f221800", com.brararix.android.R.raw.s018dcfca_515e_4b83_940b_85103f221800);
        primary.put("35718175-616c-4fc5-9989-68cdff696446", com.brararix.android.R.raw.s35718175_616c_4fc5_9989_68cdff696446);
        primary.put("fd2cfe61-e20c-4484-93bb-c1454fba11b1", com.brararix.android.R.raw.sfd2cfe61_e20c_4484_93bb_c1454fba11b1);
        primary.put("40eeab35-2931-4859-b8c3-0f143c66aa43", com.brararix.android.R.raw.s40eeab35_2931_4859_b8c3_0f143c66aa43);
        primary.put("16c94679-154a-4759-8e41-049db3ae5259", com.brararix.android.R.raw.s16c94679_154a_4759_8e41_049db3ae5259);
        primary.put("78ef6a13-0302-46b2-aece-c686f0de2458", com.brararix.android.R.raw.s78ef6a13_0302_46b2_aece_c686f0de2458);
        primary.put("cd1033dc-49db-4c56-8859-4a794cf6ffa5", com.brararix.android.R.raw.scd1033dc_49db_4c56_8859_4a794cf6ffa5);
        primary.put("8a7cb7eb-2a99-44b2-a7b2-5ea6c7c73c8b", com.brararix.android.R.raw.s8a7cb7eb_2a99_44b2_a7b2_5ea6c7c73c8b);
        primary.put("bfc461fa-82e0-4d3e-a31a-7256640a15b4", com.brararix.android.R.raw.sbfc461fa_82e0_4d3e_a31a_7256640a15b4);
        primary.put("932d97fc-0a75-491c-8067-c6f36ab3a104", com.brararix.android.R.raw.s932d97fc_0a75_491c_8067_c6f36ab3a104);
        // HashMap does not keep insertion order, so the order of these lines carries no meaning;
        // reordering them changes no lookup result.
        primary.put("5c6be816-9b34-44d8-b0df-909dde42e483", com.brararix.android.R.raw.s5c6be816_9b34_44d8_b0df_909dde42e483);

        // The two entries after the blank line go into the same primary map as those above, so
        // they resolve through getDefaultMusicId exactly like the rest; the gap has no effect on
        // behaviour.
        primary.put("8863a841-002a-4e9a-85eb-4386a15ea955", com.brararix.android.R.raw.s8863a841_002a_4e9a_85eb_4386a15ea955);
        primary.put("dbe655d1-7159-4d18-adb4-0db5be534991", com.brararix.android.R.raw.sdbe655d1_7159_4d18_adb4_0db5be534991);

        // Secondary entries use the same key-to-field naming but with an m prefix on the field, so
        // 7c1ab5e3-e2c2-... pairs with m7c1ab5e3_e2c2_.... A key placed here is reachable only
        // through getMusicResourceId; putting it into the primary map instead would change which
        // method resolves it.
        secondary.put("7c1ab5e3-e2c2-4bb9-879d-3a473280bfa6", com.brararix.android.R.raw.m7c1ab5e3_e2c2_4bb9_879d_3a473280bfa6);
        secondary.put("46a9538f-e1df-497a-be90-be3d509e4471", com.brararix.android.R.raw.m46a9538f_e1df_497a_be90_be3d509e4471);
        secondary.put("4c6cb380-5982-411b-bf99-2d19fd3b5d20", com.brararix.android.R.raw.m4c6cb380_5982_411b_bf99_2d19fd3b5d20);
        secondary.put("ad9c3581-5d76-446b-9cc4-d483b031e8f9", com.brararix.android.R.raw.mad9c3581_5d76_446b_9cc4_d483b031e8f9);
        secondary.put("18af55c6-99f4-41e2-9691-201d8f451635", com.brararix.android.R.raw.m18af55c6_99f4_41e2_9691_201d8f451635);
        secondary.put("a3c87be2-5bf7-4925-8b8c-9b8da31f0a70", com.brararix.android.R.raw.ma3c87be2_5bf7_4925_8b8c_9b8da31f0a70);
        secondary.put("21da77ba-2d98-439b-bf74-147b048cd223", com.brararix.android.R.raw.m21da77ba_2d98_439b_bf74_147b048cd223);
        secondary.put("c07a20d2-07da-4930-8e92-401fd6f0c1ed", com.brararix.android.R.raw.mc07a20d2_07da_4930_8e92_401fd6f0c1ed);
        secondary.put("a2a3f736-948c-48a7-b1c2-27e91f982d0a", com.brararix.android.R.raw.ma2a3f736_948c_48a7_b1c2_27e91f982d0a);
        secondary.put("220c44da-1b02-477b-95d9-3ea25a371343", com.brararix.android.R.raw.m220c44da_1b02_477b_95d9_3ea25a371343);
        // Last of the 11 secondary entries. As with the primary map, iteration order would not
        // follow these puts, but neither lookup method iterates, so order never matters.
        secondary.put("10effb5c-ab8a-4f8d-8c83-7cdb2d4aad3d", com.brararix.android.R.raw.m10effb5c_ab8a_4f8d_8c83_7cdb2d4aad3d);

        // Wraps the working map in a read-only view. The view reads through to the HashMap rather
        // than copying it, but the local variable goes out of scope when the constructor ends and
        // is passed nowhere else, so nothing can change the contents afterwards. Since no code
        // writes to either map after construction, concurrent get calls only ever read.
        primaryIds = Collections.unmodifiableMap(primary);
        // Same wrapping for the secondary table. Both fields are final, so each must be assigned
        // exactly once here; the compiler rejects any constructor path that leaves one unassigned.
        secondaryIds = Collections.unmodifiableMap(secondary);
    }

    /**
     * Resolves a Descriptor to a resource ID through the primary table only. It returns the
     * Integer stored in the map, or null when the descriptor is null or its id is absent. Callers
     * that assign the result to an int unbox it and throw NullPointerException in the null case,
     * so they need a null check first.
     */
    @Override
    public Integer getDefaultMusicId(Descriptor descriptor) {
        // Without this guard descriptor.getId() would throw NullPointerException on a null
        // argument. It checks only the descriptor itself; a non-null descriptor whose getId()
        // returns null still reaches the lookup below.
        if(null == descriptor) {
            // Null means no mapping here just as an unknown key does, so callers can't tell a null
            // descriptor apart from an unmatched id.
            return null;
        }

        // HashMap.get accepts a null key and finds nothing because no null key was ever put, so a
        // null id also yields null. Example: an id equal to the string
        // bf2a0e54-4948-49e0-af8a-9c2b90f7172a returns the value stored from
        // sbf2a0e54_4948_49e0_af8a_9c2b90f7172a, while the same text in upper case, or any value
        // that is not an equal String, returns null.
        return primaryIds.get(descriptor.getId());
    }

    /**
     * Resolves an ItemInfo to a resource ID by its getKey() value, consulting only the secondary
     * table. Its null handling mirrors getDefaultMusicId: a null argument or an unmatched key
     * gives null, and the result must be null-checked before it is unboxed to an int.
     */
    @Override
    public Integer getMusicResourceId(ItemInfo trackInfo) {
        // Checks only trackInfo itself; a null value from getKey() passes through and is answered
        // by the map lookup with null.
        if(null == trackInfo) {
            // Returned before any call on trackInfo, so a null item never reaches getKey() and
            // cannot raise NullPointerException here.
            return null;
        }

        // Exact-match lookup against the 11 secondary keys only. A key held only in the primary
        // table, such as bf2a0e54-4948-49e0-af8a-9c2b90f7172a, returns null here even though
        // getDefaultMusicId would resolve it. Because the map is unmodifiable, extending this set
        // means adding a put in the constructor, not calling put at runtime.
        return secondaryIds.get(trackInfo.getKey());
    }
}
