/*
 * Represents a maze level as a rectangular grid of integer cell codes, which can be built three
 * ways: parsed from text rows with one character per cell, generated as a walled blank grid, or
 * read back from JSON. Each builder fills the grid row by row. While doing so it records the start
 * and end coordinates and the coin count, so callers need not rescan. toJson flattens the grid
 * into a row-major array alongside the dimensions and metadata. fromJson reads that array back in
 * the same order and recomputes start, end and coins.
 */
package com.zenviria.workshop.newui.laboratory.maze;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 迷宫关卡数据模型
 * 支持预设和自定义关卡，带尺寸和配置信息
 */
public class MazeLevel {
    // 格子类型常量
    public static final int PATH = 0;      // 路径
    public static final int WALL = 1;      // 墙
    public static final int HOLE = 2;      // 陷阱
    public static final int START = 3;     // 起点
    public static final int END = 4;       // 终点
    public static final int COIN = 5;      // 金币
    public static final int ICE = 6;       // 冰面
    public static final int SAND = 7;      // 沙地
    public static final int PORTAL = 8;    // 传送门
    public static final int SPEED = 9;     // 加速带
    public static final int BOMB = 10;     // 炸弹
    public static final int KEY = 11;      // 钥匙
    public static final int KEYDOOR = 12;  // 钥匙门
    public static final int GHOST = 13;    // 幽灵

    public String name;           // 关卡名称
    public int difficulty;        // 难度
    public int rows;              // 行数
    public int cols;              // 列数
    public int[][] grid;          // 网格数据
    public int parTimeSec;        // 参考时间（秒）
    public boolean isCustom;      // 是否自定义关卡

    // 内部状态
    public int startRow;
    public int startCol;
    public int endRow;
    public int endCol;
    public int totalCoins;

    /**
     * 从字符串创建关卡
     * 字符映射:
     * '#' = WALL
     * '.' = PATH
     * 'O' = HOLE
     * 'S' = START
     * 'E' = END
     * 'C' = COIN
     * 'I' = ICE
     * 'X' = SAND
     * 'P' = PORTAL
     * '>' = SPEED
     * 'B' = BOMB
     * 'K' = KEY
     * 'D' = KEYDOOR
     * 'G' = GHOST
     * 其他字符 = PATH，行长不足的部分补 WALL
     */
    public static MazeLevel create(String name, int difficulty, int parTime, String... rows) {
        MazeLevel level = new MazeLevel();
        level.name = name;
        level.difficulty = difficulty;
        level.parTimeSec = parTime;
        level.rows = rows.length;
        // Width comes from the first row only. Longer later rows are cut to this width, and
        // shorter ones are padded by the lookup below.
        level.cols = rows[0].length();
        level.grid = new int[level.rows][level.cols];
        level.totalCoins = 0;

        for (int r = 0; r < level.rows; r++) {
            for (int c = 0; c < level.cols; c++) {
                // Example: with rows "S.E" and "#C", cell (1,2) lies past the end of the second
                // row, so it reads '#' and becomes WALL.
                char ch = c < rows[r].length() ? rows[r].charAt(c) : '#';
                switch (ch) {
                    case '#': level.grid[r][c] = WALL; break;
                    case '.': level.grid[r][c] = PATH; break;
                    case 'O': level.grid[r][c] = HOLE; break;
                    case 'S':
                        level.grid[r][c] = START;
                        level.startRow = r;
                        level.startCol = c;
                        break;
                    case 'E':
                        level.grid[r][c] = END;
                        level.endRow = r;
                        level.endCol = c;
                        break;
                    case 'C':
                        level.grid[r][c] = COIN;
                        level.totalCoins++;
                        break;
                    case 'I': level.grid[r][c] = ICE; break;
                    case 'X': level.grid[r][c] = SAND; break;
                    case 'P': level.grid[r][c] = PORTAL; break;
                    case '>': level.grid[r][c] = SPEED; break;
                    case 'B': level.grid[r][c] = BOMB; break;
                    case 'K': level.grid[r][c] = KEY; break;
                    case 'D': level.grid[r][c] = KEYDOOR; break;
                    case 'G': level.grid[r][c] = GHOST; break;
                    // Any unlisted character, including a space, becomes PATH.
                    default: level.grid[r][c] = PATH; break;
                }
            }
        }

        return level;
    }

    /**
     * 创建空白关卡
     */
    public static MazeLevel createEmpty(int rows, int cols) {
        MazeLevel level = new MazeLevel();
        level.name = "自定义关卡";
        level.difficulty = 1;
        level.parTimeSec = 60;
        level.rows = rows;
        level.cols = cols;
        level.grid = new int[rows][cols];

        // 初始化为边界墙
        for (int r = 0; r < rows; r++) {
            for (int c = 0; c < cols; c++) {
                // Border rows and columns become WALL and the interior PATH. For 9x9 that leaves a
                // 7x7 open area from (1,1) to (7,7).
                if (r == 0 || r == rows - 1 || c == 0 || c == cols - 1) {
                    level.grid[r][c] = WALL;
                } else {
                    level.grid[r][c] = PATH;
                }
            }
        }

        // 默认起点终点
        level.grid[1][1] = START;
        level.startRow = 1;
        level.startCol = 1;
        level.grid[rows - 2][cols - 2] = END;
        level.endRow = rows - 2;
        level.endCol = cols - 2;

        return level;
    }

    /**
     * 保存为 JSON 对象
     */
    public JSONObject toJson() {
        try {
            JSONObject json = new JSONObject();
            json.put("name", name);
            json.put("difficulty", difficulty);
            json.put("parTime", parTimeSec);
            json.put("rows", rows);
            json.put("cols", cols);
            
            // Row-major flattening puts cell (r,c) at index r*cols+c, so (2,1) in a 3x4 grid is
            // index 9. Start, end and coin count are not written; fromJson recomputes them from
            // the codes.
            JSONArray gridArray = new JSONArray();
            for (int r = 0; r < rows; r++) {
                for (int c = 0; c < cols; c++) {
                    gridArray.put(grid[r][c]);
                }
            }
            json.put("grid", gridArray);
            
            return json;
        } catch (Exception e) {
            // Any exception yields an empty object. Passing that to fromJson fails on the missing
            // rows key and produces the 9x9 fallback.
            return new JSONObject();
        }
    }

    /**
     * 从 JSON 加载，失败时返回 9x9 空白关卡
     */
    public static MazeLevel fromJson(JSONObject json) {
        try {
            MazeLevel level = new MazeLevel();
            level.name = json.optString("name", "自定义");
            level.difficulty = json.optInt("difficulty", 1);
            level.parTimeSec = json.optInt("parTime", 60);
            // rows and cols are required, unlike name, difficulty and parTime, which fall back to
            // defaults. A missing key, or a grid array shorter than rows*cols, throws into the
            // catch below.
            level.rows = json.getInt("rows");
            level.cols = json.getInt("cols");
            // Levels loaded here are marked custom, while the 9x9 fallback returned by createEmpty
            // is not.
            level.isCustom = true;
            level.grid = new int[level.rows][level.cols];

            JSONArray gridArray = json.getJSONArray("grid");
            int idx = 0;
            for (int r = 0; r < level.rows; r++) {
                for (int c = 0; c < level.cols; c++) {
                    // idx walks the same row-major order that toJson wrote, so entry r*cols+c
                    // returns to (r,c). Any entries beyond rows*cols are ignored.
                    level.grid[r][c] = gridArray.getInt(idx++);
                    if (level.grid[r][c] == START) {
                        level.startRow = r;
                        level.startCol = c;
                    }
                    if (level.grid[r][c] == END) {
                        level.endRow = r;
                        level.endCol = c;
                    }
                    if (level.grid[r][c] == COIN) {
                        level.totalCoins++;
                    }
                }
            }
            return level;
        } catch (Exception e) {
            return createEmpty(9, 9);
        }
    }
}
