package unnamed;

import java.util.List;

import org.json.JSONObject;

/**
 * Animated SectionData value. It is either keyframe-driven or a single fixed value.
 */
class BaseConfigSource  extends BaseKeyframeAnimation<SectionData, SectionData> {

    @Override
    public ValueSource createResult() {
        return createSource();
    }

    /**
     * Used by Factory.create. It holds a fresh SectionData and no keyframes.
     */
    private BaseConfigSource() {
        super(new SectionData());
    }

    BaseConfigSource(List<Keyframe<SectionData>> keyframes, SectionData sectionData) {
        super(keyframes, sectionData);
    }

    public DataSource<SectionData> createSource() {
        // Non-static data yields a keyframe-driven source; static data yields one constant value.
        if (!isStatic()) {
            return new ConstantKeyframes<SectionData>(keyframes);
        } else {
            return new SingleDataSource(sectionData);
        }
    }

    static final class Factory {
        static BaseConfigSource fromJson(JSONObject json, AnimationComposition composition) {
            KeyframeParser.ParseResult result = KeyframeParser.create(json, 1f, composition,
                    SectionData.BeanReader.INSTANCE).parse();
            // The parser was built with SectionData's reader, so its value is cast to SectionData.
            return new BaseConfigSource(result.keyframes, (SectionData) result.value);
        }

        static BaseConfigSource create() {
            return new BaseConfigSource();
        }
    }
}
