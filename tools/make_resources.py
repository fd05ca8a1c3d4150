#!/usr/bin/env python3
"""Writes every run-time resource of the game into src/main/resources/.

Run from anywhere:  python3 tools/make_resources.py
Standard library only.  The byte layouts are those of the readers named in each
section (see also ../shared/notes/resources.md and map.md); all multi-byte
numbers are big-endian, strings are Java modified UTF-8 (DataInputStream).

What it writes
  * placeholder PNGs: flat colours of the sizes the drawing code needs;
  * /animationFile/<name>.x animation files (Sprite.readHeader/readBody);
  * /scene/XExpre.sys (items), XMission.sys (mission values),
    XMissionList.sys (journal), XBugbear.sys (enemy rows);
  * /scene/scene<N>.bin (ScriptEngine.loadSceneFile) with the event scripts;
  * /scene/map<N>.bin cell maps and the tile sheets /scene/map<i>, /scene/map<i>f.
No sound files (sound is off in this build) and no /scnb.png (240x320 is the default).
"""
import os
import struct
import zlib

ROOT = os.path.join(os.path.dirname(os.path.abspath(__file__)), '..', 'src', 'main', 'resources')


# =====================================================================================
# Low-level writers
# =====================================================================================

def write(path, data):
    full = os.path.join(ROOT, path.lstrip('/'))
    os.makedirs(os.path.dirname(full), exist_ok=True)
    with open(full, 'wb') as f:
        f.write(data)


def s1(v):                      # DataInputStream.readByte (signed, -128..127)
    assert -128 <= v <= 127, v
    return struct.pack('>b', v)


def u1(v):                      # a byte read as unsigned (& 0xFF) or as 256-|b|
    assert 0 <= v <= 255, v
    return struct.pack('>B', v)


def s2(v):                      # readShort
    assert -32768 <= v <= 32767, v
    return struct.pack('>h', v)


def s4(v):                      # readInt
    return struct.pack('>i', v)


def utf(s):                     # readUTF: u2 length + modified UTF-8 (BMP only, no NUL here)
    assert all(0 < ord(c) < 0x10000 for c in s), s
    b = s.encode('utf-8')
    return struct.pack('>H', len(b)) + b


def chars(s):                   # script text: UTF-16BE code units (Draw.packShort pairs)
    return s.encode('utf-16-be')


def png_rows(path, w, h, row):
    """Writes a w x h RGBA PNG whose every row is `row` (filter byte + pixels)."""
    def chunk(kind, data):
        return struct.pack('>I', len(data)) + kind + data + struct.pack('>I', zlib.crc32(kind + data) & 0xffffffff)
    data = (b'\x89PNG\r\n\x1a\n'
            + chunk(b'IHDR', struct.pack('>IIBBBBB', w, h, 8, 6, 0, 0, 0))
            + chunk(b'IDAT', zlib.compress(row * h, 9))
            + chunk(b'IEND', b''))
    write(path, data)


def png(path, w, h, rgba):
    """A w x h PNG filled with one colour; rgba = (r, g, b, a)."""
    png_rows(path, w, h, b'\x00' + bytes(rgba) * w)


def png_tiles(path, colours):
    """A tile sheet: 24x24 pictures left to right, picture i in colours[i] (rgba)."""
    png_rows(path, 24 * len(colours), 24, b'\x00' + b''.join(bytes(c) * 24 for c in colours))


def rgb(hexcolour, alpha=255):
    return ((hexcolour >> 16) & 255, (hexcolour >> 8) & 255, hexcolour & 255, alpha)


# =====================================================================================
# 1. Fixed-name placeholder images  (resources.md §1.1: path, width, height, colour)
# =====================================================================================

FIXED_IMAGES = [
    # splash (SplashScreen) and main menu (MenuScreen)
    ('/logo/gameLogo.png', 176, 208, 0x203060),
    ('/logo/11.png', 42, 22, 0x806040),          # only the unreachable sound question uses it
    ('/logo/bg.png', 176, 208, 0x102040),
    ('/logo/logo0.png', 52, 40, 0xc04040),
    ('/logo/logo1.png', 52, 40, 0xc06040),
    ('/logo/logo2.png', 52, 40, 0xc08040),
    ('/logo/logo3.png', 52, 40, 0xc0a040),
    ('/logo/logo4.png', 52, 40, 0xc0c040),
    ('/logo/logo5.png', 52, 40, 0xa0c040),
    ('/logo/logo51.png', 52, 40, 0x80c040),
    ('/logo/logo52.png', 52, 40, 0x60c040),
    ('/logo/xian.png', 8, 8, 0xe0e0e0),          # only the unreachable sound question uses it
    ('/logo/last.png', 176, 208, 0x304070),      # 更多游戏 page
    ('/mainmenu/bgUp.png', 240, 200, 0x2a4a6a),
    # map screen
    ('/scene/sceneNameBack.png', 160, 39, 0x5a3a20),
    ('/scene/yingzi.png', 20, 6, 0x202020),      # shadow under map sprites
    ('/scene/press.png', 48, 13, 0xffe080),      # 4 frames of 12x13 (dialogue "press a key")
    # battle (BattleScene.loadBattle, FightEffects)
    ('/animationFile/fight/fight1.png', 240, 320, 0x304a30),
    ('/animationFile/fight/bloodLine.png', 32, 12, 0xd02020),  # row 0 fill, row 1 frame (6 px each)
    ('/fightmenu/1.png', 36, 36, 0x4060c0),      # portraits by hero index
    ('/fightmenu/2.png', 36, 36, 0x40a060),
    ('/fightmenu/3.png', 36, 36, 0x8050b0),
    ('/fightmenu/4.png', 60, 8, 0xd03030),       # bars
    ('/fightmenu/5.png', 60, 8, 0x3060d0),
    ('/fightmenu/6.png', 60, 8, 0xd0a030),
    ('/fightmenu/7.png', 16, 10, 0xe0e0e0),      # label
    ('/fightmenu/8.png', 70, 10, 0xffffff),      # digits 7x10
    ('/fightmenu/15.png', 55, 8, 0xffffff),      # digits 5x7 + '/'
    ('/fightmenu/16.png', 48, 24, 0x806040),     # bottom-right ornament
]
for _i in range(5):                              # status icons: 7 cells of 15x15
    FIXED_IMAGES.append(('/animationFile/fight/buffer%d.png' % _i, 105, 15, 0x40a0a0 + 0x100000 * _i))

# in-game menu (InventoryMenu.loadIcons, BattleScene): index -> (w, h)
GAMEMENU_SIZES = {0: (12, 10), 1: (42, 20), 2: (36, 78), 3: (55, 7), 4: (14, 7), 5: (50, 14),
                  6: (40, 11), 7: (47, 33), 8: (40, 20), 9: (11, 14), 10: (110, 22), 11: (47, 55),
                  12: (36, 117), 13: (16, 16), 14: (16, 16), 15: (66, 11), 16: (81, 27), 17: (16, 16),
                  18: (40, 11), 19: (40, 11)}
for _i, (_w, _h) in GAMEMENU_SIZES.items():
    FIXED_IMAGES.append(('/gamemenu/%d.png' % _i, _w, _h, 0x8a6a40 + 0x000408 * _i))


# =====================================================================================
# 2. Animation files /animationFile/<name>.x  (Sprite.readHeader / readBody)
#
#   s1 imageCount, imageCount x UTF name          -> /animationFile/<name>.png
#   s2 frameCount, frameCount x {s1 image, s2 x, s2 y, s2 w, s2 h}
#   s2 partCount,  partCount  x {s2 frame, s2 dx, s2 dy, s2 transform}
#   s2 seqCount,   seqCount   x {s2 n, n x s2 part}
#   s2 animCount,  animCount  x {s2 n, n x s2 sequence}
# Every part here uses transform 0 (clip + drawImage), and every frame rectangle is
# the whole of its image, so no source rectangle can leave its image.
# =====================================================================================

SPRITE_IMAGES = {}              # image name -> (w, h, rgba); written once as a PNG


def image(name, w, h, colour, alpha=255):
    SPRITE_IMAGES[name] = (w, h, rgb(colour, alpha))
    return name


MARK = image('mark', 6, 6, 0x101010)    # small dark square: shows which way a map sprite faces


def xfile(name, images, frames, parts, sequences, animations):
    """images: names; frames: (image, x, y, w, h); parts: (frame, dx, dy, transform);
    sequences: lists of part indices; animations: lists of sequence indices."""
    for (img, x, y, w, h) in frames:
        iw, ih = SPRITE_IMAGES[images[img]][:2]
        assert 0 <= x and 0 <= y and x + w <= iw and y + h <= ih, (name, images[img])
    out = s1(len(images)) + b''.join(utf(i) for i in images)
    out += s2(len(frames)) + b''.join(s1(i) + s2(x) + s2(y) + s2(w) + s2(h) for (i, x, y, w, h) in frames)
    out += s2(len(parts)) + b''.join(s2(f) + s2(dx) + s2(dy) + s2(t) for (f, dx, dy, t) in parts)
    out += s2(len(sequences)) + b''.join(s2(len(q)) + b''.join(s2(p) for p in q) for q in sequences)
    out += s2(len(animations)) + b''.join(s2(len(a)) + b''.join(s2(q) for q in a) for a in animations)
    write('/animationFile/%s.x' % name, out)


def plain_sprite(name, img, dx, dy, frame_counts, bob=2):
    """One picture; animation k has frame_counts[k] frames that alternate between the
    picture at (dx, dy) and the same picture bob px higher (so motion is visible)."""
    w, h = SPRITE_IMAGES[img][:2]
    parts = [(0, dx, dy, 0), (0, dx, dy - bob, 0)]
    anims = [[f % 2 for f in range(n)] for n in frame_counts]
    xfile(name, [img], [(0, 0, 0, w, h)], parts, [[0], [1]], anims)


def facing_sprite(name, img, dx, dy, anim_dirs, walking):
    """A body picture plus the 'mark' square on the side it faces (dir 0 up, 1 down,
    2 left, 3 right).  anim_dirs[k] = facing of animation k; walking[k] = True for a
    4-frame bobbing walk, False for one still frame."""
    w, h = SPRITE_IMAGES[img][:2]
    mark_at = {0: (dx + w // 2 - 3, dy), 1: (dx + w // 2 - 3, dy + h - 6),
               2: (dx, dy + h // 3), 3: (dx + w - 6, dy + h // 3)}
    frames = [(0, 0, 0, w, h), (1, 0, 0, 6, 6)]
    parts, seqs = [], []
    for d in range(4):
        for b in (0, 2):                          # b: bob height of the walking frame
            mx, my = mark_at[d]
            parts += [(0, dx, dy - b, 0), (1, mx, my - b, 0)]
            seqs.append([len(parts) - 2, len(parts) - 1])
    anims = []
    for d, walk in zip(anim_dirs, walking):
        anims.append([d * 2, d * 2 + 1, d * 2, d * 2 + 1] if walk else [d * 2])
    xfile(name, [img, MARK], frames, parts, seqs, anims)


def multi_image_sprite(name, imgs, dx, dy, frames_per_anim):
    """Animation k shows picture imgs[k] (one flat colour each)."""
    frames = [(k, 0, 0) + SPRITE_IMAGES[i][:2] for k, i in enumerate(imgs)]
    parts = [(k, dx, dy, 0) for k in range(len(imgs))]
    seqs = [[k] for k in range(len(imgs))]
    anims = [[k] * frames_per_anim for k in range(len(imgs))]
    xfile(name, imgs, frames, parts, seqs, anims)


def make_sprites():
    # --- map characters (Disciple): 12 animations: 0..3 still, 4..7 idle, 8..11 walk;
    #     direction order 0 up, 1 down, 2 left, 3 right (GameScreen.moveHero)
    dirs12 = [0, 1, 2, 3] * 3
    walk12 = [False] * 8 + [True] * 4
    for name, colour in (('hero01', 0x3a6ad0), ('hero02', 0x3ab060), ('hero03', 0x9050c0)):
        facing_sprite(name, image(name, 24, 32, colour), -12, -32, dirs12, walk12)

    # --- scene objects (Trigger): 4 animations, turned toward the hero (0 up 1 down 2 left 3 right)
    for name, colour in (('npc_elder', 0xe0c040), ('npc_shop', 0xe08030), ('npc_master', 0x905030)):
        facing_sprite(name, image(name, 24, 32, colour), -12, -32, [0, 1, 2, 3], [False] * 4)

    # --- roaming monster (Chaser): 0 up, 1 down/idle, 2 left, 3 right; anchored at the cell centre
    facing_sprite('guai', image('guai', 20, 20, 0xd03030), -10, -14, [0, 1, 2, 3], [True] * 4)

    # --- exit arrows: 8 animations (map codes 231..238), 2 blinking frames
    plain_sprite('exitArrow', image('exitArrow', 16, 16, 0x40e0e0), -8, -20, [2] * 8, bob=3)

    # --- script / map overlays
    plain_sprite('paopao2', image('paopao2', 16, 16, 0xf8f8f8), -8, -8, [4, 4])        # dialogue bubble
    multi_image_sprite('missionstate', [image('missionstate%d' % k, 10, 10, c)
                                        for k, c in enumerate((0xffd000, 0x40d040, 0x40a0ff))], -5, -5, 4)
    multi_image_sprite('newmission', [image('newmission%d' % k, 40, 12, c)
                                      for k, c in enumerate((0xffd000, 0xffa000))], -20, 0, 4)
    plain_sprite('anniu', image('anniu', 16, 16, 0xffffff), -8, -8, [2] * 9)            # key prompt, 9 anims
    plain_sprite('rainy', image('rainy', 2, 10, 0xa0c0ff, 200), 0, 0, [3, 3, 3], bob=0)  # rain splash, 3 anims
    plain_sprite('yun', image('yun', 64, 32, 0xf0f0f0, 140), 0, 0, [1], bob=0)          # cloud

    # --- battle heroes hero100..102: 15 animations.  0 idle, 1 pre-attack, 2 attack (>= 9
    #     frames: hit on frame 5/3/4, release on 8/5/6), 3 return, 4 cast, 5 skill pose (>= 8),
    #     6 ultimate pose (>= 26), 7 hurt, 8 defend, 9 hurt while defending, 10 dodge,
    #     11 low-HP idle, 12 dying, 13 dead, 14 skill-5 combo (>= 10)
    hero_frames = [4, 4, 10, 4, 4, 8, 26, 4, 2, 4, 4, 2, 4, 1, 10]
    for name, colour in (('hero100', 0x3a6ad0), ('hero101', 0x3ab060), ('hero102', 0x9050c0)):
        plain_sprite(name, image(name, 24, 32, colour), -12, -32, hero_frames)

    # --- enemies bugbear<id>: 6 animations: 0 idle, 1 attack (hit on frame 2 for ids 1..3),
    #     2 hurt, 3 death, 4 skill, 5 recoil
    bug_frames = [4, 6, 4, 4, 8, 8]
    for bug_id, colour in BUGBEAR_SPRITES.items():
        plain_sprite('bugbear%d' % bug_id, image('bugbear%d' % bug_id, 32, 32, colour), -16, -32, bug_frames)

    # --- battle effects with one animation
    plain_sprite('point', image('point', 10, 10, 0xffff40), -5, -44, [4])               # target marker
    plain_sprite('skill01', image('skill01', 24, 24, 0xffffff, 180), -12, -28, [4])      # hit flash
    plain_sprite('useDurg', image('useDurg', 24, 24, 0x60ff60, 160), -12, -28, [4])      # item used
    plain_sprite('shunyi', image('shunyi', 24, 24, 0xc0c0ff, 160), -12, -28, [4])        # enemy vanishes
    plain_sprite('shuxingzengjia', image('shuxingzengjia', 12, 8, 0xffe040), 0, 0, [4])  # stat-up arrow

    # --- skill effects skill_<n> (BattleLogic.skillSprite): 4 animations each; the longest
    #     frame test is skill 7 (frames 11..21) -> 22 frames there, others as their tests need.
    #     Hero skills 0..11 (i + hero*4) and ultimates 12..20 (12 + hero*3 + i); 5 is never loaded.
    skill_frames = {0: 6, 1: 8, 2: 6, 7: 22, 12: 6, 13: 6, 14: 8, 16: 8}
    for n in sorted(set(range(21)) - {5} | set(ENEMY_SKILLS)):
        img = image('skill_%d' % n, 32, 32, 0xff8040 - 0x080400 * n, 170)
        plain_sprite('skill_%d' % n, img, -16, -32, [skill_frames.get(n, 6)] * 4)

    for name, (w, h, colour) in SPRITE_IMAGES.items():
        png('/animationFile/%s.png' % name, w, h, colour)


# =====================================================================================
# 3. Items  /scene/XExpre.sys   (GameScreen.loadItems)
#   s2 n; n x {UTF name, UTF text1, UTF text2, s2 type, s2 price, s2 stat1, s2 stat2,
#              s2 stat3, s2 level, s2 unused}
#   type low byte: 0/1/2 weapon of hero 0/1/2 only, 3 anyone's weapon, 4/5/6 armour slots,
#   7/8 accessories, 100 consumable.  Consumable flag bits (BattleScene, InventoryMenu):
# =====================================================================================

HP, MP, BOTH = 0x000, 0x100, 0x200     # bits 8-10: what a consumable restores
BATTLE = 0x800                          # bit 11: usable in battle (and listed by the shop, kind 0)
SPECIAL = 0x1000                        # bit 12: with kind HP = escape item (needs escapeAllowed)
REVIVE = 0x2000                         # bit 13: revives a fallen hero
PARTY = 0x4000                          # bit 14: whole party
CONSUMABLE = 100

# Equipment stats (InventoryMenu.computeEquipDelta):
#   weapon: stat1 physical attack, stat2 magic attack, stat3 crit*100
#   armour (4/5/6): stat1 physical defence, stat2 magic defence, stat3 dodge*100
#   accessory type 7: stat1 physical attack, stat2 dodge*100, stat3 crit*100
#   accessory type 8: stat1 max HP, stat2 max MP
# Consumables: stat1 = percent restored, stat2 = flat amount.
# The new game equips 0/10/20 (by hero), 30, 40, 50, 60, 70 and adds +16 attack,
# +12 defence, +10 HP, +10 MP by hand (MenuScreen), which is what these rows give.
ITEMS = {
    #     name        text1                 text2            type                    price stat1 stat2 stat3 level
    0:  ('桃木剑', '瑾瑜的佩剑', '攻击+16', 0, 50, 16, 0, 0, 1),
    1:  ('青锋剑', '瑾瑜专用', '攻击+30，需5级', 0, 300, 30, 5, 0, 5),
    2:  ('木棍', '人人可用的武器', '攻击+8', 3, 30, 8, 0, 0, 1),
    10: ('短刀', '曼柔的短刀', '攻击+16', 1, 50, 16, 0, 0, 1),
    11: ('柳叶刀', '曼柔专用', '攻击+30，需10级', 1, 300, 30, 0, 0, 10),
    20: ('玉箫', '凌寒的玉箫', '攻击+16', 2, 50, 16, 0, 0, 1),
    21: ('紫竹箫', '凌寒专用', '攻击+30，需35级', 2, 300, 30, 10, 0, 35),
    30: ('布衣', '粗布衣服', '防御+4', 4, 40, 4, 0, 0, 1),
    31: ('皮甲', '结实的皮甲', '防御+10，需3级', 4, 200, 10, 5, 0, 3),
    40: ('布帽', '粗布帽子', '防御+4', 5, 30, 4, 0, 0, 1),
    50: ('布鞋', '粗布鞋子', '防御+4', 6, 30, 4, 0, 0, 1),
    60: ('护身符', '保平安的符', '生命+5，精力+5', 8, 60, 5, 5, 0, 1),
    61: ('玉佩', '温润的玉佩', '攻击+2', 7, 150, 2, 100, 100, 1),
    70: ('平安结', '红绳编的结', '生命+5，精力+5', 8, 60, 5, 5, 0, 1),
    80: ('回春丹', '恢复生命', '恢复30%生命', CONSUMABLE | HP | BATTLE, 20, 30, 0, 0, 1),
    81: ('聚灵丹', '恢复精力', '恢复30%精力', CONSUMABLE | MP | BATTLE, 20, 30, 0, 0, 1),
    82: ('九转丹', '恢复生命和精力', '各恢复50%', CONSUMABLE | BOTH | BATTLE, 80, 50, 0, 0, 1),
    83: ('回春散', '全队恢复生命', '全队恢复30%生命', CONSUMABLE | HP | BATTLE | PARTY, 60, 30, 0, 0, 1),
    84: ('还魂丹', '复活倒下的同伴', '复活并恢复20%生命', CONSUMABLE | HP | BATTLE | REVIVE, 150, 20, 0, 0, 1),
    85: ('遁地符', '战斗中使用', '逃离战斗', CONSUMABLE | HP | BATTLE | SPECIAL, 50, 0, 0, 0, 1),
    86: ('仙丹', '传说中的仙药', '生命精力全满', CONSUMABLE | BOTH | BATTLE, 9999, 100, 0, 0, 1),
    87: ('小还丹', '恢复生命', '恢复20%生命', CONSUMABLE | HP | BATTLE, 10, 20, 0, 0, 1),
    88: ('大还丹', '恢复生命', '恢复60%生命', CONSUMABLE | HP | BATTLE, 100, 60, 0, 0, 1),
    89: ('小灵丹', '恢复精力', '恢复20%精力', CONSUMABLE | MP | BATTLE, 10, 20, 0, 0, 1),
    90: ('大灵丹', '恢复精力', '恢复60%精力', CONSUMABLE | MP | BATTLE, 100, 60, 0, 0, 1),
    91: ('聚灵散', '全队恢复精力', '全队恢复30%精力', CONSUMABLE | MP | BATTLE | PARTY, 60, 30, 0, 0, 1),
    92: ('天香散', '全队恢复', '全队生命精力各30%', CONSUMABLE | BOTH | BATTLE | PARTY, 200, 30, 0, 0, 1),
}
ITEM_COUNT = 93                 # rows 0..92: the battle shop lists 80..92 (BattleScene)
UNUSED_ITEM = ('（空）', '未用条目', '无', CONSUMABLE, 1, 0, 0, 0, 1)   # never given, sold or dropped


def make_items():
    out = s2(ITEM_COUNT)
    for i in range(ITEM_COUNT):
        name, t1, t2, typ, price, a, b, c, level = ITEMS.get(i, UNUSED_ITEM)
        out += utf(name) + utf(t1) + utf(t2)
        out += s2(typ) + s2(price) + s2(a) + s2(b) + s2(c) + s2(level) + s2(0)
    write('/scene/XExpre.sys', out)


# =====================================================================================
# 4. Missions  /scene/XMission.sys  (GameScreen.loadMission): UTF "MissionB", s2 n, n x s1
#    Journal   /scene/XMissionList.sys (loadMissionList): s2 n, n x 6 UTF
#              (0 title, 4 description; 1, 2, 3, 5 unread)
# =====================================================================================

M_STORY = 0         # 0 new game (scene 0 entry script runs), 1 after it
M_ELDER = 1         # 1 elder waits (icon shown), 2 gift taken
M_SHOP = 2          # always 0: shopkeeper trigger
M_MASTER = 3        # always 0: sparring master trigger
M_ALWAYS0 = 100     # never set: exit condition that always matches
MISSION_COUNT = 256
MISSION_START = {M_ELDER: 1}

Q_ELDER = 0
JOURNAL = [
    ('拜见镇长', '', '', '', '镇长赠予盘缠和兵器，曼柔加入了队伍。镇外有妖怪出没，去南边看看吧。', ''),
]


def make_missions():
    out = utf('MissionB') + s2(MISSION_COUNT)
    out += b''.join(s1(MISSION_START.get(m, 0)) for m in range(MISSION_COUNT))
    write('/scene/XMission.sys', out)
    out = s2(len(JOURNAL)) + b''.join(utf(s) for row in JOURNAL for s in row)
    write('/scene/XMissionList.sys', out)


# =====================================================================================
# 5. Enemies  /scene/XBugbear.sys  (GameScreen.loadBugbears)
#   s2 n; n x {s4 hp, 11 x s2 (atk, def, crit%, dodge%, matk, mdef, status skill,
#             status%, exp, gold, hp-bar height), s2 k, k x (s2 skill id, s2 chance%)}
#   The sprite/behaviour id (bugbear<id>.x, BattleLogic) is chosen separately, in the
#   encounter table or opcode -23: ids 0..16, never 7.
# =====================================================================================

BUGBEARS = [
    # row 0 小妖: dies to one normal hit (hero 0 hits for about 42..50); its hits do the
    #             minimum 10..19; 5 of them give 60 exp (level 1 -> 2 needs 50)
    dict(hp=15, atk=0, def_=0, crit=0, dodge=0, matk=0, mdef=0, st=0, stp=0, exp=12, gold=10, bar=40, skills=[]),
    # row 1 魔将: takes 1 damage per hit, kills any hero with one hit
    dict(hp=30000, atk=3000, def_=30000, crit=0, dodge=0, matk=3000, mdef=30000, st=0, stp=0,
         exp=500, gold=300, bar=40, skills=[]),
    # row 2 傀儡: the sparring puppet, one or two hits
    dict(hp=40, atk=0, def_=0, crit=0, dodge=0, matk=0, mdef=0, st=0, stp=0, exp=30, gold=20, bar=40, skills=[]),
]
ROW_WEAK, ROW_STRONG, ROW_PUPPET = 0, 1, 2
BUG_WEAK, BUG_PUPPET, BUG_STRONG = 1, 2, 3          # sprite/behaviour ids (all hit on attack frame 2)
BUGBEAR_SPRITES = {BUG_WEAK: 0xc04040, BUG_PUPPET: 0xa08060, BUG_STRONG: 0x602080}
ENEMY_SKILLS = sorted({s for r in BUGBEARS for s, _ in r['skills'] if s >= 0}
                      | {r['st'] for r in BUGBEARS if r['stp'] > 0})


def make_bugbears():
    out = s2(len(BUGBEARS))
    for r in BUGBEARS:
        assert r['hp'] > 0
        out += s4(r['hp'])
        for k in ('atk', 'def_', 'crit', 'dodge', 'matk', 'mdef', 'st', 'stp', 'exp', 'gold', 'bar'):
            out += s2(r[k])
        out += s2(len(r['skills'])) + b''.join(s2(i) + s2(p) for i, p in r['skills'])
    write('/scene/XBugbear.sys', out)


# =====================================================================================
# 6. Script bytecode (ScriptEngine.runScript).  A line is the bytes of one or more
#    operations run left to right; ops marked "ends line" must come last.
#    Sprite indices (spriteBuffer): 0..2 heroes 0..2, then scene objects in file order
#    (3, 4, ...), then roaming monsters.
# =====================================================================================

def op(code):
    return u1(code & 0xFF)


def say(actor, name, text, bubble=0):
    """opcode >= 0: dialogue box. 00, ignored byte, actor sprite, bubble animation
    (paopao2), 0 colour ranges, speaker name, 0xFF1A (full-width colon), text."""
    return op(0) + s1(0) + s1(actor) + s1(bubble) + s1(0) + chars(name) + b'\xff\x1a' + chars(text)


def give_item(item, count=1):          # -2: InventoryMenu.addItem(item, count)  (item <= 200)
    assert 0 <= item < ITEM_COUNT
    return op(-2) + u1(item) + s1(count)


def give_gold(amount, hero=0):         # -2 code 255 (-1): heroes[hero].applyChange(-1) = gold
    return op(-2) + u1(255) + s1(hero) + s2(amount)


def give_exp(amount, hero=0):          # -2 code 254 (-2): heroes[hero].applyChange(-2) = exp (levels up)
    return op(-2) + u1(254) + s1(hero) + s2(amount)


def wait(ticks):                       # -3: wait some frames
    return op(-3) + s1(ticks)


def pan(col, row, speed):              # -5: pan the camera to view cell (col, row); speed divides 24
    assert 24 % speed == 0
    return op(-5) + s1(col) + s1(row) + s1(speed)


def message(text):                     # -7: centred message box (ends line)
    return op(-7) + s1(0) + chars(text)


def place(sprite, col, row, anim):     # -10: put a sprite on a cell and show it
    return op(-10) + s1(sprite) + s1(col) + s1(row) + s1(anim)


def change_scene(scene, entry):        # -20: load scene<scene>.bin at that entry
    return op(-20) + s1(scene) + s1(entry)


def set_mission(mission, value):       # -21: missionData[mission] = value
    assert 0 <= mission < MISSION_COUNT
    return op(-21) + u1(mission) + s1(value)


def battle(enemies, drops, escape):    # -23: scripted battle; enemies = [(bugbear id, XBugbear row)]
    assert 1 <= len(enemies) <= 5
    out = op(-23) + s1(len(enemies))
    for bug, row in enemies:
        assert 0 <= bug <= 16 and bug != 7 and 0 <= row < len(BUGBEARS)
        out += s1(bug) + s1(row)
    return out + s1(len(drops)) + b''.join(s1(d) for d in drops) + s1(1 if escape else 0)


def resume_battle(turn, phase):        # -25: hand control to the battle; re-enter the script at {turn, phase}
    return op(-25) + s2(turn) + s1(phase)


def shop(kind):                        # -26: shop (0 consumables, 1 weapons, 2 armour, 3 accessories); ends line
    return op(-26) + s1(kind)


def join(hero):                        # -27: hero joins the party
    return op(-27) + s1(hero)


def weather(kind):                     # -29: 0 none, 1 rain, 2 clouds
    return op(-29) + s1(kind)


def add_quest(quest):                  # -31: add a journal entry (XMissionList row)
    assert 0 <= quest < len(JOURNAL)
    return op(-31) + s1(quest)


# Conditionals: whole lines of exactly 3 bytes (-34 if / -35 else-if) or 1 byte (-36 else / -37 end).
def if_choice(v):    return op(-34) + s1(2) + s1(v)     # -34: if selectedIndex == v
def elif_choice(v):  return op(-35) + s1(2) + s1(v)     # -35: else if selectedIndex == v
def if_result(v):    return op(-34) + s1(3) + s1(v)     # -34: if battle result (1 = lost) == v
def else_():         return op(-36)                     # -36: else
def endif():         return op(-37)                     # -37: end if


def choice(options):                   # -39: choice box; result in selectedIndex (0-based)
    total = sum(len(o) for o in options)
    out = op(-39) + s1(len(options)) + u1(total)
    for o in options:
        out += u1(len(o)) + chars(o)
    return out


def fade(colour, direction):           # -41: fade; direction 0 = to the colour, 1 = from the colour
    return op(-41) + s4(colour) + s1(direction)


def jump(block, line=0):               # -42: continue in another block (ends line)
    return op(-42) + s1(block) + s1(line)


# =====================================================================================
# 7. Scenes  /scene/scene<N>.bin (ScriptEngine.loadSceneFile) and maps /scene/map<N>.bin
# =====================================================================================
#
# Map cells (map.md §4): byte mapIndex, byte rows, byte cols, rows*cols s2 = picture<<8 | code.
# Legend:  '#' wall (picture 1, code 1)    '.' floor (picture 0, code 0)
#          'E' exit 0 (picture 2, code 11) 'M' roaming monster, chases (code 221)
#          'v' exit arrow anim 1 (code 232) '^' exit arrow anim 0 (code 231)
# The number of 'M' cells must equal the scene's chaserCount and the arrows must not
# outnumber the exits (load step 14); NPCs and the hero start are objects, not cells.
CELL = {'#': (1, 1), '.': (0, 0), 'E': (2, 11), 'M': (0, 221), 'v': (0, 232), '^': (0, 231)}

SCENE0_MAP = [          # 16 x 20 cells = 384 x 480 px (the screen shows 10 x 13.3)
    '################',  # 0
    '#..............#',  # 1
    '#..............#',  # 2   elder (3,3), shopkeeper (7,3), master (11,3)
    '#..............#',  # 3
    '#..............#',  # 4
    '#..............#',  # 5
    '#..............#',  # 6   hero start (7,6)
    '#..............#',  # 7
    '#..............#',  # 8
    '#######..#######',  # 9   wall with a gap at columns 7-8
    '#..............#',  # 10
    '#..............#',  # 11
    '#...##.........#',  # 12
    '#...##.........#',  # 13
    '#..M.......#...#',  # 14  monster (3,14)
    '#..........#.M.#',  # 15  monster (13,15)
    '#..............#',  # 16
    '#..............#',  # 17  return from scene 1 (7,17)
    '#......v.......#',  # 18  exit arrow (7,18)
    '#######EE#######',  # 19  exit 0 -> scene 1
]

SCENE1_MAP = [          # 14 x 18 cells = 336 x 432 px
    '######EE######',    # 0   exit 0 -> scene 0 (through a script)
    '#......^.....#',    # 1   exit arrow (7,1)
    '#............#',    # 2   arrival (7,2)
    '#............#',    # 3
    '#............#',    # 4
    '#...#####....#',    # 5
    '#............#',    # 6
    '#............#',    # 7
    '#............#',    # 8
    '#...M........#',    # 9   monster (4,9)
    '#............#',    # 10
    '#.......#....#',    # 11
    '#.......#.M..#',    # 12  monster (10,12)
    '#.......#....#',    # 13
    '#............#',    # 14
    '#............#',    # 15
    '#............#',    # 16
    '##############',    # 17
]

TILE_COLOURS = {        # mapIndex -> pictures 0 floor, 1 wall, 2 exit
    0: (0x5a8a48, 0x5a4636, 0xc8b060),
    1: (0x4a4a68, 0x24243a, 0xc8b060),
}


def make_map(scene, map_index, rows):
    assert len({len(r) for r in rows}) == 1
    out = s1(map_index) + s1(len(rows)) + s1(len(rows[0]))
    for r in rows:
        for ch in r:
            pic, code = CELL[ch]
            out += s2(pic << 8 | code)
    write('/scene/map%d.bin' % scene, out)
    png_tiles('/scene/map%d' % map_index, [rgb(c) for c in TILE_COLOURS[map_index]])
    png_tiles('/scene/map%df' % map_index, [(0, 0, 0, 0)] * len(TILE_COLOURS[map_index]))   # front: transparent


def count_cells(rows, chars_):
    return sum(r.count(c) for r in rows for c in chars_)


def scene_file(n, music, name, encounters, drops, map_index, entries, exits, objects, blocks, map_rows):
    """encounters: [(bugbear id, XBugbear row, drop %)]; drops: item ids;
    entries: [(viewCol, viewRow, heroCol, heroRow, heroAnim, [(mission, value, block)])];
    exits: [(scene, entry, [(mission, value, block)])];
    objects: [(sprite name, anim, col, row, kind, [(mission, value, block)])];
    blocks: {block id: [line bytes]}."""
    chasers = count_cells(map_rows, 'M')
    assert count_cells(map_rows, '^v') <= len(exits)
    assert all(0 <= b <= 16 and b != 7 and 0 <= r < len(BUGBEARS) for b, r, _ in encounters)
    assert not drops or all(0 <= i < ITEM_COUNT for i in drops)
    assert encounters or chasers == 0
    assert drops or all(p == 0 for _, _, p in encounters)
    out = s1(music) + s1(0) + s1(chasers)
    # encounter table "N,id,row,drop%,...," and drop list "M,item,...," (trailing commas needed)
    out += utf('%d,' % len(encounters) + ''.join('%d,%d,%d,' % e for e in encounters))
    out += utf('%d,' % len(drops) + ''.join('%d,' % i for i in drops))
    out += s1(map_index)                                   # read and ignored
    out += utf(name)
    out += s1(len(entries))
    for vc, vr, hc, hr, anim, conds in entries:
        out += s1(vc) + s1(vr) + s1(hc) + s1(hr) + s1(anim) + s1(len(conds))
        for m, v, b in conds:
            assert 0 <= m <= 127 and b in blocks
            out += s1(m) + s1(v) + s1(b)
    out += s1(len(exits))
    for sc, en, conds in exits:
        out += s1(sc) + s1(en) + s1(len(conds))
        for m, v, b in conds:
            assert 0 <= m <= 127 and b in blocks
            out += s1(m) + s1(v) + s1(b)
    # object block: 1003, count (3 heroes + scene objects)
    start = entries[0]
    out += s2(1003) + s1(3 + len(objects))
    for hero_name in ('hero01', 'hero02', 'hero03'):       # player (ignored), heroes 1 and 2
        out += utf(hero_name) + s1(start[4]) + s1(start[2]) + s1(start[3]) + s1(0) + s1(0)
    for sprite, anim, col, row, kind, conds in objects:
        assert not any(w in sprite for w in ('hudie', 'hua', 'null'))
        assert map_rows[row][col] == '.'
        out += utf(sprite) + s1(anim) + s1(col) + s1(row) + s1(kind) + s1(len(conds))
        for m, v, b in conds:
            assert 0 <= m < MISSION_COUNT and b in blocks
            out += u1(m) + s1(v) + s1(b)
    # script blocks: 1004, id, line count, lines (s2 length + bytes); then a terminator short
    for bid, lines in sorted(blocks.items()):
        check_block(lines)
        out += s2(1004) + s1(bid) + s2(len(lines))
        for ln in lines:
            out += s2(len(ln)) + ln
    out += s2(0)
    write('/scene/scene%d.bin' % n, out)
    make_map(n, map_index, map_rows)


def check_block(lines):
    """Conditional lines must be 3 bytes, markers 1 byte, and every if must end."""
    depth = 0
    for ln in lines:
        code = ln[0] - 256 if ln[0] >= 128 else ln[0]
        if code in (-34, -35):
            assert len(ln) == 3
            depth += code == -34
        elif code in (-36, -37):
            assert len(ln) == 1
            depth -= code == -37
        assert depth in (0, 1), 'conditionals do not nest'
    assert depth == 0


# ---------------- scene 0: 仙缘镇 ----------------
HERO0, HERO1 = 0, 1                     # sprite indices of heroes 0 and 1
ELDER, SHOPKEEPER, MASTER = 3, 4, 5     # sprite indices of the scene objects below
NAME0, NAME1 = '瑾瑜', '曼柔'           # GameScreen.heroNames
B_ENTRY, B_ELDER, B_ELDER_DONE, B_SHOP, B_MASTER, B_SPAR, B_STRONG = 1, 2, 3, 4, 5, 6, 7
UNREACHED_TURN = 998                    # battle turn that never comes: lost battles still return to the script

SCENE0_BLOCKS = {
    B_ENTRY: [                                            # new game: entry 0 while mission 0 == 0
        fade(0x000000, 1),                                # fade in from black
        say(HERO0, NAME0, '这里就是仙缘镇吗？'),
        pan(6, 0, 6),                                     # camera pans right...
        say(HERO0, NAME0, '镇子比想象的还要大。'),
        pan(0, 0, 6),                                     # ...and back
        weather(2),                                       # clouds
        say(HERO0, NAME0, '起风了，先去拜见镇长吧。'),
        set_mission(M_STORY, 1),
    ],
    B_ELDER: [                                            # elder, first talk (mission 1 == 1)
        say(ELDER, '镇长', '年轻人，镇外妖怪横行，你愿意帮忙吗？'),
        choice(['愿意', '再想想']),
        if_choice(0),
        say(ELDER, '镇长', '好！这些盘缠和兵器你拿去。'),
        give_item(80, 3) + give_item(1) + give_item(11) + give_gold(200) + give_exp(20),
        message('获得了丹药、兵器和盘缠'),
        set_mission(M_ELDER, 2) + add_quest(Q_ELDER),
        join(1) + place(HERO0, 3, 4, 4) + place(HERO1, 3, 4, 4),   # hero 1 joins, shown at the leader
        say(HERO1, NAME1, '我是曼柔，就让我与你同行吧。'),
        else_(),
        say(ELDER, '镇长', '那你再好好想想吧。'),
        endif(),
    ],
    B_ELDER_DONE: [                                       # elder, later (mission 1 == 2)
        say(ELDER, '镇长', '南边的妖怪就拜托你们了。'),
    ],
    B_SHOP: [                                             # shopkeeper
        say(SHOPKEEPER, '掌柜', '客官，看看小店的丹药吧。'),
        shop(0),
    ],
    B_MASTER: [                                           # sparring master: choose the battle
        say(MASTER, '师父', '想和我的傀儡切磋一下吗？'),
        choice(['切磋', '挑战魔将', '算了']),
        if_choice(0),
        jump(B_SPAR),
        elif_choice(1),
        jump(B_STRONG),
        else_(),
        say(MASTER, '师父', '随时欢迎。'),
        endif(),
    ],
    B_SPAR: [                                             # scripted battle the party wins
        say(MASTER, '师父', '出招吧！'),
        battle([(BUG_PUPPET, ROW_PUPPET)], drops=[80], escape=False),
        resume_battle(UNREACHED_TURN, 0),
        if_result(1),
        say(MASTER, '师父', '你输了，回去多加修炼吧。'),
        else_(),
        say(MASTER, '师父', '好身手！'),
        endif(),
    ],
    B_STRONG: [                                           # scripted battle the party loses
        say(MASTER, '师父', '魔将可不会手下留情！'),
        battle([(BUG_STRONG, ROW_STRONG)], drops=[], escape=False),
        resume_battle(UNREACHED_TURN, 0),
        if_result(1),
        say(MASTER, '师父', '魔将的力量非你所能及……'),
        else_(),
        say(MASTER, '师父', '竟然赢了魔将！'),
        endif(),
    ],
}

# ---------------- scene 1: 镇外荒野 ----------------
B_BACK = 1
SCENE1_BLOCKS = {
    B_BACK: [                                             # exit 0: the exit table cannot target scene 0
        change_scene(0, 1),                               # (target 0 means "ending"), so a script does it
    ],
}


def make_scenes():
    scene_file(
        0, music=2, name='仙缘镇',
        encounters=[(BUG_WEAK, ROW_WEAK, 50)], drops=[80, 81], map_index=0,
        entries=[(0, 0, 7, 6, 5, [(M_STORY, 0, B_ENTRY)]),     # entry 0: new game, facing down
                 (2, 6, 7, 17, 4, [])],                        # entry 1: back from scene 1, facing up
        exits=[(1, 0, [])],                                    # exit 0 -> scene 1 entry 0
        objects=[('npc_elder', 1, 3, 3, 0, [(M_ELDER, 1, B_ELDER), (M_ELDER, 2, B_ELDER_DONE)]),
                 ('npc_shop', 1, 7, 3, 0, [(M_SHOP, 0, B_SHOP)]),
                 ('npc_master', 1, 11, 3, 0, [(M_MASTER, 0, B_MASTER)])],
        blocks=SCENE0_BLOCKS, map_rows=SCENE0_MAP)
    scene_file(
        1, music=3, name='镇外荒野',
        encounters=[(BUG_STRONG, ROW_STRONG, 0)], drops=[], map_index=1,
        entries=[(2, 0, 7, 2, 5, [])],                         # entry 0: from scene 0, facing down
        exits=[(0, 1, [(M_ALWAYS0, 0, B_BACK)])],              # exit 0 -> script: scene 0 entry 1
        objects=[],
        blocks=SCENE1_BLOCKS, map_rows=SCENE1_MAP)


def main():
    for path, w, h, colour in FIXED_IMAGES:
        png(path, w, h, rgb(colour))
    make_sprites()
    make_items()
    make_missions()
    make_bugbears()
    make_scenes()


if __name__ == '__main__':
    main()
