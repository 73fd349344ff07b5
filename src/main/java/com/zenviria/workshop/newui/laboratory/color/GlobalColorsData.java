/*
 * Supplies five country color sets for the color browser. Each static method builds and returns a
 * new ArrayList of ColorItem in a fixed order, which is the order the cards appear in. Every entry
 * has the same four fields: a name, a color word in the slot the adapter shows as pinyin, a
 * six-digit RRGGBB hex code without '#', and a short description. Nothing is cached or shared
 * between calls, so a caller may change a returned list freely. The method order here differs from
 * the tab order: the activity maps positions 2 to 6 to Korea, USA, UK, Singapore and Argentina.
 */
package com.zenviria.workshop.newui.laboratory.color;

import java.util.ArrayList;
import java.util.List;

public class GlobalColorsData {

    /**
     * Builds 20 entries. Each name pairs a Chinese-character form with a romanized reading in
     * parentheses, and the second field gives an English color word. Shown under tab position 2.
     */
    public static List<ColorItem> getKoreaColors() {
        List<ColorItem> list = new ArrayList<>();
        // The first four descriptions refer to the flag. Entries are added in display order, so
        // reordering these lines reorders the cards.
        list.add(new ColorItem("白 (Baek)", "White", "FFFFFF", "Peace, Purity (Main Flag Color)"));
        list.add(new ColorItem("黑 (Heuk)", "Black", "000000", "Wisdom, Darkness (Trigrams on Flag)"));
        list.add(new ColorItem("青 (Cheong)", "Blue", "0047A0", "Integrity, Creation (Yin of Taegeuk)"));
        list.add(new ColorItem("赤 (Jeok)", "Red", "CD2E3A", "Passion, Love (Yang of Taegeuk)"));
        list.add(new ColorItem("黄 (Hwang)", "Yellow", "FFFF00", "Wealth, Center of Universe"));
        list.add(new ColorItem("绿 (Nok)", "Green", "008000", "Growth (Secondary Obangsaek)"));
        list.add(new ColorItem("碧 (Byeok)", "Jade", "00A86B", "Jade Green"));
        list.add(new ColorItem("紫 (Ja)", "Purple", "800080", "Nobility"));
        list.add(new ColorItem("红 (Hong)", "Light Red", "FF6666", "Joyful"));
        list.add(new ColorItem("流黄 (Ryuhwang)", "Sulphur Yellow", "D7AE13", "Earthy Yellow"));
        // Codes must be exactly six hex digits. The adapter builds "#D13B33" from this one, which
        // Color.parseColor reads as red D1, green 3B, blue 33; a five- or seven-digit code would
        // fail to parse and fall back to a gray card.
        list.add(new ColorItem("丹青 (Dancheong)", "Vermilion", "D13B33", "Traditional Architecture Red"));
        list.add(new ColorItem("群青 (Guncheong)", "Ultramarine", "2A355E", "Deep Blue Pottery"));
        list.add(new ColorItem("韩纸 (Hanji)", "Off White", "F3F0E2", "Traditional Paper Color"));
        list.add(new ColorItem("松勒 (Songnok)", "Pine Green", "314838", "Deep Forest Green"));
        list.add(new ColorItem("金 (Geum)", "Gold", "D4AF37", "Royal Gold"));
        list.add(new ColorItem("银 (Eun)", "Silver", "C0C0C0", "Precious Metal"));
        list.add(new ColorItem("粉红 (Bunhong)", "Pink", "FF99CC", "Modern Hambok Pink"));
        list.add(new ColorItem("茶色 (Daseak)", "Tea Brown", "6F4E37", "Traditional Tea"));
        list.add(new ColorItem("柿 (Gam)", "Persimmon", "EC5800", "Fall Harvest Color"));
        list.add(new ColorItem("天空 (Haneul)", "Sky Blue", "87CEEB", "Clear Korean Sky"));
        return list;
    }

    /**
     * Builds 20 entries with English names. The second field gives a broad color family, so
     * several cards share a label such as Blue. Shown under tab position 3.
     */
    public static List<ColorItem> getUSAColors() {
        List<ColorItem> list = new ArrayList<>();
        list.add(new ColorItem("Old Glory Red", "Red", "B22234", "Hardiness & Valor (Flag)"));
        list.add(new ColorItem("Old Glory Blue", "Blue", "3C3B6E", "Vigilance, Perseverance & Justice (Flag)"));
        list.add(new ColorItem("White", "White", "FFFFFF", "Purity & Innocence (Flag)"));
        list.add(new ColorItem("Liberty Green", "Green", "00AA90", "Statue of Liberty Patina"));
        list.add(new ColorItem("Dollar Bill Green", "Green", "85BB65", "Money Green"));
        list.add(new ColorItem("Denim Blue", "Blue", "1560BD", "American Blue Jeans"));
        list.add(new ColorItem("Hollywood Cerise", "Pink", "F400A1", "Hollywood Glamour"));
        // FF0000 also appears in getUKColors. The lists are independent, so a code may repeat
        // across sets, and nothing here checks for duplicates.
        list.add(new ColorItem("Neon Red", "Red", "FF0000", "Times Square Neon"));
        list.add(new ColorItem("Gridiron Green", "Green", "4CBB17", "Football Field"));
        list.add(new ColorItem("Basketball Orange", "Orange", "FF8C00", "Sports Ball"));
        list.add(new ColorItem("California Gold", "Gold", "FDB515", "Golden State"));
        list.add(new ColorItem("Berkeley Blue", "Blue", "002676", "California State Color"));
        list.add(new ColorItem("Colorado Red", "Red", "BF0A30", "Colorado State Flag"));
        list.add(new ColorItem("New York Blue", "Blue", "00305C", "NY State Flag Background"));
        list.add(new ColorItem("Texas Lone Star Blue", "Blue", "002868", "Texas Flag Blue"));
        list.add(new ColorItem("Sunshine Yellow", "Yellow", "FFD700", "Florida Sunshine"));
        list.add(new ColorItem("Monument Gray", "Gray", "8D9093", "Washington Monuments"));
        list.add(new ColorItem("Desert Sand", "Beige", "EDC9AF", "Southwest Desert"));
        list.add(new ColorItem("Grand Canyon Red", "Rust", "A52A2A", "Arizona Landscape"));
        list.add(new ColorItem("Pacific Blue", "Blue", "1CA9C9", "West Coast Ocean"));
        return list;
    }

    /**
     * Builds 18 entries, two fewer than the Korea, USA and UK sets; the list length only decides
     * how many cards the RecyclerView shows. Shown under tab position 5.
     */
    public static List<ColorItem> getSingaporeColors() {
        List<ColorItem> list = new ArrayList<>();
        list.add(new ColorItem("Flag Red", "Red", "EE2536", "Universal Brotherhood & Equality"));
        list.add(new ColorItem("Flag White", "White", "FFFFFF", "Purity & Virtue"));
        list.add(new ColorItem("Peranakan Green", "Green", "00A693", "Common in Nyonya Ware"));
        list.add(new ColorItem("Peranakan Pink", "Pink", "FF69B4", "Vibrant Kebaya Color"));
        // Shared from this tab, the entry yields "分享新加坡传统色：\nTumeric Yellow (Yellow)\nHex:
        // #FFD700".
        list.add(new ColorItem("Tumeric Yellow", "Yellow", "FFD700", "Peranakan Tiles / Curry"));
        list.add(new ColorItem("Indigo Blue", "Blue", "4B0082", "Blue Pea Flower (Kueh)"));
        list.add(new ColorItem("Porcelain Blue", "Blue", "0067A5", "Traditional Ceramics"));
        list.add(new ColorItem("Garden City Green", "Green", "009E60", "Lush Greenery"));
        list.add(new ColorItem("Rain Tree Green", "Green", "013220", "Common Roadside Tree"));
        list.add(new ColorItem("Orchid Purple", "Purple", "9932CC", "Vanda Miss Joaquim (National Flower)"));
        list.add(new ColorItem("Bougainvillea Magenta", "Pink", "D0417E", "Common Street Flower"));
        list.add(new ColorItem("HDB Blue", "Blue", "89CFF0", "Classic Public Housing Shade"));
        list.add(new ColorItem("Heritage Tile Red", "Red", "800000", "Shophouse Roof Tiles"));
        list.add(new ColorItem("Colonial White", "White", "F2F3F4", "Raffles Hotel Facade"));
        list.add(new ColorItem("Kopi O Black", "Black", "362819", "Traditional Black Coffee"));
        list.add(new ColorItem("Chili Crab Red", "Red", "E34234", "Iconic Dish"));
        list.add(new ColorItem("Durian Yellow", "Yellow", "FCE205", "King of Fruits Flesh"));
        list.add(new ColorItem("Merlion Gray", "Gray", "A9A9A9", "National Icon Stone"));
        return list;
    }

    /**
     * Builds 20 entries with English names and color-family labels, spelling the gray family as
     * Grey. Shown under tab position 4.
     */
    public static List<ColorItem> getUKColors() {
        List<ColorItem> list = new ArrayList<>();
        list.add(new ColorItem("Union Jack Red", "Red", "C8102E", "Bravery & Strength"));
        list.add(new ColorItem("Union Jack Blue", "Blue", "00247D", "Loyalty & Truth"));
        list.add(new ColorItem("Royal Blue", "Blue", "4169E1", "Royal Family Association"));
        list.add(new ColorItem("Royal Gold", "Gold", "D4AF37", "Crown Jewels"));
        list.add(new ColorItem("Imperial Purple", "Purple", "66023C", "Monarchy Ceremonial"));
        list.add(new ColorItem("British Racing Green", "Green", "004225", "Classic Motor Racing"));
        list.add(new ColorItem("London Bus Red", "Red", "DA291C", "Double Decker Bus"));
        list.add(new ColorItem("Telephone Box Red", "Red", "FF0000", "Iconic Phone Booth"));
        list.add(new ColorItem("Post Box Red", "Red", "E32636", "Royal Mail"));
        list.add(new ColorItem("Black Cab", "Black", "111111", "London Taxi"));
        list.add(new ColorItem("Police Blue", "Blue", "000080", "Police Lamp/Uniform"));
        list.add(new ColorItem("Oxford Blue", "Blue", "002147", "University Color"));
        list.add(new ColorItem("Cambridge Blue", "Blue", "A3C1AD", "University Color"));
        list.add(new ColorItem("English Lavender", "Purple", "B48395", "Country Garden"));
        list.add(new ColorItem("Sage Green", "Green", "9DC183", "Cotswold Cottage"));
        list.add(new ColorItem("English Rose", "Pink", "F4C2C2", "National Flower"));
        list.add(new ColorItem("Slate Grey", "Grey", "708090", "Welsh Slate Roofs"));
        list.add(new ColorItem("Cream Tea", "Cream", "FFFDD0", "Scones & Clotted Cream"));
        list.add(new ColorItem("Brick Red", "Red", "CB4154", "Victorian Housing"));
        // The last entry added becomes the last card. The list is returned as built, with no
        // sorting by name or hue.
        list.add(new ColorItem("Rainy Grey", "Grey", "A9A9A9", "Classic British Weather"));
        return list;
    }

    /**
     * Builds 19 entries. The second field holds descriptive color words such as Sky Blue or
     * Gray-Brown rather than one-word families. Shown under tab position 6, the last tab.
     */
    public static List<ColorItem> getArgentinaColors() {
        List<ColorItem> list = new ArrayList<>();
        // Copying this card puts "#75AADB" on the clipboard and shows the toast "已复制: Celeste
        // #75AADB".
        list.add(new ColorItem("Celeste", "Sky Blue", "75AADB", "The Sky (Flag Stripes)"));
        list.add(new ColorItem("White", "White", "FFFFFF", "The Clouds / Andes Snow"));
        list.add(new ColorItem("Sun of May Gold", "Yellow", "FCBF49", "Sol de Mayo"));
        list.add(new ColorItem("Sun Brown", "Brown", "843511", "Details of Sol de Mayo"));
        list.add(new ColorItem("Pampas Green", "Green", "4F7942", "The Fertile Plains"));
        list.add(new ColorItem("Andes Stone", "Gray-Brown", "5B4C49", "Rock of the Mountains"));
        list.add(new ColorItem("Glacier Blue", "Ice Blue", "AFDBF5", "Perito Moreno Glacier"));
        list.add(new ColorItem("Patagonia Earth", "Brown", "8B4513", "Arid Steppes"));
        list.add(new ColorItem("Iguazu Teal", "Teal", "008080", "Waterfalls mist"));
        list.add(new ColorItem("Malbec Red", "Wine Red", "722F37", "Famous Wine Region"));
        list.add(new ColorItem("Yerba Mate Green", "Green", "6B8E23", "National Drink"));
        list.add(new ColorItem("Tango Red", "Red", "DC143C", "Passion of Tango"));
        list.add(new ColorItem("Tango Black", "Black", "191919", "Elegant Dress"));
        list.add(new ColorItem("Boca Blue", "Blue", "004170", "Boca Juniors Football"));
        list.add(new ColorItem("Boca Gold", "Gold", "F2C500", "Boca Juniors Football"));
        // DA291C matches London Bus Red in getUKColors. Each method builds its own ColorItem
        // objects, so equal codes never share an instance.
        list.add(new ColorItem("River Red", "Red", "DA291C", "River Plate Football"));
        list.add(new ColorItem("Evita Pink", "Pink", "FFC0CB", "Rose associated with Eva Peron"));
        list.add(new ColorItem("Gaucho Brown", "Leather", "8B5A2B", "Traditional Leatherwork"));
        // Reuses C0C0C0 from the Korea set's 银 entry; the parentheses in the name are plain text
        // and are shown on the card as written.
        list.add(new ColorItem("Silver (Plata)", "Silver", "C0C0C0", "Rio de la Plata (River of Silver)"));
        return list;
    }
}
